/*
 * Holds the app-specific permission name as a string constant.
 */
package com.privetia.meetme;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.privetia.meetme.permission.JPUSH_MESSAGE";
    }
}
