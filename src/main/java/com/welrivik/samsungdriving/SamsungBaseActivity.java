/*
 * Subclasses call super.onCreate first, which puts the menu frame behind the content and fills it
 * with a new menu fragment; each subclass then sets its own content view. replace keeps a single
 * menu fragment in that frame.
 */
package com.welrivik.samsungdriving;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with the side menu: SamsungMenuFragment lies behind the content, and the
 * menu button (toggle()) or a swipe opens it.
 */
public class SamsungBaseActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SamsungMenuFragment()).commit();
	}
}
