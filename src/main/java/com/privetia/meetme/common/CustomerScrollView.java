/*
 * Adds nothing to ScrollView. Both constructors pass straight through, and the second lets layouts
 * inflate it with attributes.
 */
package com.privetia.meetme.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报名表单的 ScrollView
 */
public class CustomerScrollView extends ScrollView {

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
