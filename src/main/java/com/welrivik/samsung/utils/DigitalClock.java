/*
 * Adds only the two-argument constructor that layout inflation calls, so the layouts can name this
 * class while the platform widget it extends keeps and draws the time.
 */
package com.welrivik.samsung.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clock on the home screen; the platform's clock widget keeps the time.
 */
@SuppressWarnings("deprecation")
public class DigitalClock extends android.widget.DigitalClock {

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
