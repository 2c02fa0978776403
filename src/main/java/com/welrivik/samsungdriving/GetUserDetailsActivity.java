/*
 * Hosts GetUserDetailFragment in a portrait screen under the action_bar_with_menu custom bar and
 * hands it a reward value taken from the starting intent. The menu icon calls the base class's
 * toggle(), and the back key is ignored.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrivik.samsung.fragment.GetUserDetailFragment;

@SuppressLint("NewApi")
public class GetUserDetailsActivity extends SamsungBaseActivity {
	private ImageView mImageButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samsung_main_content_frame);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_with_menu, null);
		ActionBar ab = getActionBar();
		// Hiding home and title while enabling the custom view leaves the inflated layout as the
		// action bar's only content.
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(actionBarLayout);
		
		mImageButton = (ImageView)findViewById(R.id.menu_image_button);
		mImageButton.setVisibility(View.VISIBLE);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Without a "reward_value" extra the fragment gets 0. getIntExtra also falls back to 0 if
		// the extra does not hold an int.
		int reward = 0;
		if(getIntent().hasExtra("reward_value")){
			reward = getIntent().getIntExtra("reward_value", 0);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new GetUserDetailFragment(reward)).commit();
		setSlidingActionBarEnabled(false);
		
	}
	
	@Override
	public void onBackPressed() {
	}

}
