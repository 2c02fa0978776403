/*
 * Shows the distance covered in kilometres and offers two ways on: share the result to Facebook
 * through the host DistanceCoveredActivity, or go on to AchievementActivity. onCreateView inflates
 * the layout and hands it to init, which formats the distance, sets the text and wires both click
 * listeners. The formatted text is kept in mDistaceCal so the share message quotes exactly the
 * figure on screen.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsungdriving.AchievementActivity;
import com.welrivik.samsungdriving.DistanceCoveredActivity;
import com.welrivik.samsungdriving.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Both constructor forms keep the instance across configuration changes. The distance field
 * therefore survives a rotation without being saved to a Bundle.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class DistanceCoveredFragment extends Fragment {

	// Raw distance from the constructor. It stays 0 when the no-argument constructor is used, and
	// init treats anything under 100 as zero.
	private float mTraveledDistance;
	// Set by init and read later by the share listener, so the posted figure always matches the
	// displayed one.
	private String mDistaceCal;

	// Leaves mTraveledDistance at 0, so the screen shows a zero distance.
	@SuppressLint("ValidFragment")
	public	DistanceCoveredFragment(){
		setRetainInstance(true);
	}
	// The distance is divided by 1000 for display in kilometres. The activity that hosts the
	// fragment when the share button is tapped receives the share request.
	public DistanceCoveredFragment(float distance, DistanceCoveredActivity mDistanceCoveredActivity) {
		setRetainInstance(true);
		mTraveledDistance = distance;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frameLayout = (FrameLayout) inflator.inflate(R.layout.distance_covered_layout, null);
		init(frameLayout);
		return frameLayout;
	}

	private void init(FrameLayout frameLayout) {
		
		TextView distanceCovered = (TextView) frameLayout.findViewById(R.id.distance_covered_text);
		double distanceInKM = 0;
		// Values of 100 or more are divided, for example 1250 becomes 1.25.
		if (mTraveledDistance>=100) {
			distanceInKM = mTraveledDistance/1000d;
		}
		
		// Allows at most one fraction digit. Together with RoundingMode.DOWN the value is
		// truncated rather than rounded: 1.25 shows as "1.2" and 12.399 as "12.3", so the distance
		// is never overstated.
		DecimalFormat df = new DecimalFormat("##.#");
		df.setRoundingMode(RoundingMode.DOWN);
		
		mDistaceCal = df.format(distanceInKM);
		distanceCovered.setText(""+mDistaceCal+"KM");
		Button shareButton = (Button) frameLayout.findViewById(R.id.distance_covered_shared_button);
		// The message is built as part one, the stored user name, " just completed ", the
		// formatted distance with "KM", then part two. The cast requires the current host to be a
		// DistanceCoveredActivity.
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((DistanceCoveredActivity) getActivity()).getUserMessageAndPostToFB(WelrivikUtils.DistanceCoveredFragment_FACEBOOK_SHARE_MESSAGE_PART_ONE+EOTRSettings.getInstance(getActivity()).getUserName()+" just completed "+mDistaceCal +"KM"+WelrivikUtils.DistanceCoveredFragment_FACEBOOK_SHARE_MESSAGE_PART_TWO );
				
			}
		});
		LinearLayout proceedWithOutSharingLayout = (LinearLayout) frameLayout.findViewById(R.id.proceed_without_sharing_layout);
		// Finishes this screen first, so back navigation does not return here.
		// overridePendingTransition is called after startActivity so the slide animation applies
		// to this switch.
		proceedWithOutSharingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent achievementIntent = new Intent(getActivity(), AchievementActivity.class);
				startActivity(achievementIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
			}
		});
		
		
	}
}
