/*
 * Builds a badge award screen in which a badge number chooses a large badge image and a message.
 * Two taps are wired: one asks the host CongratulationActivity to post to Facebook, the other
 * finishes the screen and opens AchievementActivity. The badge number is set only through the
 * two-argument constructor and kept by the retained instance, not stored in arguments. A fragment
 * made with the no-argument constructor therefore has badge number 0, which falls to the default
 * case.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivik.samsungdriving.AchievementActivity;
import com.welrivik.samsungdriving.CongratulationActivity;
import com.welrivik.samsungdriving.R;

@SuppressLint("ValidFragment")
public class CongratulationFragment extends Fragment {
	private static final String TAG = "CongratulationFragment";
	/**
	 * Badge key matched by the switch in init: 1 or a kilometre figure such as 20 or 3000; it is 0
	 * unless the two-argument constructor set it.
	 */
	private int mBadgeNumber;
	
	// Used by the system when it rebuilds the fragment.
	public CongratulationFragment() {
		setRetainInstance(true);
	}

	/**
	 * The retained instance keeps the badge number across configuration changes; the share tap
	 * goes to the activity that hosts the fragment at that time.
	 */
	public CongratulationFragment(int badgeNumber, CongratulationActivity congratulationActivity) {
		setRetainInstance(true);
		mBadgeNumber = badgeNumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout frameLayout = (FrameLayout) inflator.inflate(R.layout.congratulation_layout, null);
		init(frameLayout);
		return frameLayout;
	}

	@SuppressLint("NewApi")
	private void init(FrameLayout frameLayout) {
		
		Button fbshare = (Button) frameLayout.findViewById(R.id.congratulation_fb_share);
		// Sharing is handed to the host activity, which is cast to CongratulationActivity; the log
		// line follows the request.
		fbshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CongratulationActivity) getActivity()).getUserMessageAndPostToFB();
				Log.d(TAG, "Facebook share button clicked");
			}
		});
		// Starts empty so that an unmatched badge shows no message.
		String text = "";
		// Each case sets the badge image and its message; for example, 80 sets the eightykm_big
		// drawable and "Keep going. Almost a 100km.".
		switch (mBadgeNumber) {
		case 1: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.firstusage_big));
			text = "Good job.  The road is safer thanks to you!";
		}
			break;
		case 20: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.twentykm_big));
			text = "Amazing. 20km without distraction!";
		}
			break;
		case 80: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.eightykm_big));
			text = "Keep going. Almost a 100km.";
		}
			break;
		case 200: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.twohundredkm_big));
			text = "Now that distractions are gone, the road is a lot clearer, isn’t it?";
		}
			break;
		case 500: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.fivehundredkm_big));
			text = "It’s tough, we know. But you can do it!";
		}
			break;
		case 800: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.eighthundredkm_big));
			text = "Thumbs up for keeping the roads safe.";
		}
			break;
		case 1000: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.onethousandkm_big));
			text = "You’ve made the 1,000km mark! Go for broke.";
		}
			break;
		case 1500: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.fifteenhundredkm_big));
			text = "Woot! 1,500km of safe driving! You deserve a pat on the back.";
		}
			break;
		case 2000: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.twothousandkm_big));
			text = "2,000km! How did you do it? You rock!";
		}
			break;
		case 2500: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.twentyfivehundredkm_big));
			text = "Distractions? Phone? What are they?";
		}
			break;
		case 3000: {
			ImageView image = (ImageView) frameLayout.findViewById(R.id.badgeImage);
			image.setBackground(getResources().getDrawable(R.drawable.threethousandkm_big));
			text = "Great job for keeping pedestrians out of harm’s way. You’re awesome!";
		}
			break;
		// Any other number, including 0, clears the image background and leaves the message empty.
		default:
			((ImageView)frameLayout.findViewById(R.id.badgeImage)).setBackground(null);
			text = "";
			break;
		}
		((TextView)frameLayout.findViewById(R.id.congratulation_tv)).setText(text);
		LinearLayout proceedWithOutSharingLayout = (LinearLayout) frameLayout
				.findViewById(R.id.proceed_without_sharing_layout);
		proceedWithOutSharingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes this screen before opening AchievementActivity, so back does not return
				// to the badge.
				getActivity().finish();
				Intent achievementIntent = new Intent(getActivity(),
						AchievementActivity.class);
				startActivity(achievementIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});
	
	}

}
