/*
 * Hosts ActivateDeactivateFragment on a portrait screen whose window mode depends on the caller,
 * and keeps a static reference to its latest instance for code elsewhere. The menu button calls
 * the inherited toggle() and is also handed to the fragment.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrivik.samsung.fragment.ActivateDeactivateFragment;

public class ActivateDeactivateActivity extends SamsungBaseActivity {
	private ImageView mImageButton;
	private static Activity mActivity;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An int extra "source" of 0 selects fullscreen; any other value forces the status bar to
		// show, including a missing extra, which reads as -1.
		if (getIntent().getIntExtra("source", -1) == 0)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
				setContentView(R.layout.samsung_main_content_frame);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Each onCreate overwrites this static field, so getInstance returns the most recently
		// created instance, or null before the first one.
		mActivity = ActivateDeactivateActivity.this;

		ViewGroup newView = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_with_menu, null); 

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(newView);

		mImageButton = (ImageView)findViewById(R.id.menu_image_button);
		mImageButton.setVisibility(View.VISIBLE);
		mImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggle();
			}
		});

		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame,
				new ActivateDeactivateFragment(getApplicationContext(), mImageButton))
				.commit();
		setSlidingActionBarEnabled(false);
	}

	public static ActivateDeactivateActivity getInstance() {
		return (ActivateDeactivateActivity) mActivity;
	}

	@Override
	public void onBackPressed() {
		// The Back key is ignored, so leaving goes through finish() and its slide animation.
		return;
	};

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the slide animations replace the default exit transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
