/*
 * Shows the FAQ in a portrait screen: it puts a FaqFragment into the content frame under the app's
 * custom action bar. Its menu icon calls the base class's toggle(), and the back key is ignored.
 */
package com.welrivik.samsungdriving;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrivik.samsung.fragment.FaqFragment;
import com.welrivik.samsung.utils.WelrivikUtils;

public class FaqActivity extends SamsungBaseActivity {
	private ImageView mImageButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samsung_main_content_frame);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());
		mImageButton = (ImageView)findViewById(R.id.menu_image_button);
		mImageButton.setVisibility(View.VISIBLE);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		
		// replace swaps out any fragment already held in content_frame instead of stacking a
		// second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FaqFragment()).commit();
		setSlidingActionBarEnabled(false);
		
	}
	
	@Override
	public void onBackPressed() {
	}
}
