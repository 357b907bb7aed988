package com.privetia.meetme;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
