/*
 * Shows a reward result screen whose layout depends on a reward value and whose wording depends on
 * a type string. The value and type travel in the fragment arguments, and onCreateView reads them
 * back from there instead of relying on the fields. init labels the screen for either a redeem
 * flow or a share flow and wires two taps. The main button either opens the user details form with
 * the reward value or asks the host RewardCongratsActivity to post to Facebook. The proceed row
 * leaves for AchievementActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivik.samsungdriving.AchievementActivity;
import com.welrivik.samsungdriving.GetUserDetailsActivity;
import com.welrivik.samsungdriving.R;
import com.welrivik.samsungdriving.RewardCongratsActivity;

@SuppressLint("ValidFragment")
public class CompanyLogoFragment extends Fragment {

	private int mRewardValue;
	private LinearLayout mLinearLayout;
	private String mType;
	
	public CompanyLogoFragment() {
		setRetainInstance(true);
	}
	
	public CompanyLogoFragment(String type, int rewardValue, RewardCongratsActivity rewardActivity) {
		setRetainInstance(true);
		mRewardValue = rewardValue;
		// A null type is stored as empty text so that the equalsIgnoreCase checks in init can run;
		// empty text takes the non-redeem branch.
		if (type != null) {
			mType = type;
		} else {
			mType = "";
		}
		// The system hands the arguments back to a fragment that it rebuilds with the no-argument
		// constructor.
		Bundle arguments = new Bundle();
		arguments.putInt("reward_value", mRewardValue);
		arguments.putString("type", mType);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments take priority over the fields, so a fragment rebuilt through the
		// no-argument constructor shows the same screen.
		mRewardValue = getArguments().getInt("reward_value");
		mType = getArguments().getString("type");
		// Only the values 200, 1000, 2000 and 3000 choose a layout.
		if (mRewardValue == 200) {
			mLinearLayout = (LinearLayout) inflator.inflate(R.layout.successful_reward_layout, null);
		} else if (mRewardValue == 1000) {
			mLinearLayout = (LinearLayout) inflator.inflate(R.layout.successful_reward_layout_twenty_dollor, null);
		} else if (mRewardValue == 2000) {
			mLinearLayout = (LinearLayout) inflator.inflate(R.layout.successful_reward_layout_only_msig, null);
		} else if (mRewardValue == 3000) {
			mLinearLayout = (LinearLayout) inflator.inflate(R.layout.successful_reward_layout_thirty_dollar, null);
		}
		init(mLinearLayout);
		return mLinearLayout;
	}

	private void init(LinearLayout linearLayout) {
		TextView proceedText = (TextView) linearLayout.findViewById(R.id.proceedText);
		TextView checkEmailTv = (TextView) linearLayout.findViewById(R.id.checkEmailTv);
		TextView rewardTitleText = (TextView) linearLayout.findViewById(R.id.rewardTitleText);
		// Type matching ignores case, so "redeem" and "REDEEM" both get the redeem wording.
		if (mType.equalsIgnoreCase("REDEEM")) {
			rewardTitleText.setText("CONGRATULATIONS!");
			checkEmailTv.setText(" ");
			proceedText.setText("Proceed without redeeming");
		} else {
			rewardTitleText.setText("SUCCESSFUL!");
			checkEmailTv.setText("Please check your email for redemption details");
			proceedText.setText("Proceed without sharing");
		}
		
		Button shareButton = (Button) linearLayout.findViewById(R.id.com_logo_share_button);
		if (mType.equalsIgnoreCase("REDEEM")) {
			shareButton.setText("REDEEM");
		} else {
			shareButton.setText("SHARE");
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Redeem finishes this screen before opening the details form and passes the
				// reward value along. Share is handed to the activity that hosts the fragment.
				if (mType.equalsIgnoreCase("REDEEM")) {
					getActivity().finish();
					Intent userDetailIntent = new Intent(getActivity(),
							GetUserDetailsActivity.class);
					userDetailIntent.putExtra("reward_value", mRewardValue);
					getActivity().startActivity(userDetailIntent);
					getActivity().overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
					
				} else {
					((RewardCongratsActivity) getActivity()).getUserMessageAndPostToFB();
				}
			}
		});
		
		LinearLayout proceedWithOutSharingLayout = (LinearLayout) linearLayout
				.findViewById(R.id.proceed_without_sharing_layout);
		proceedWithOutSharingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current screen finishes before AchievementActivity opens, so back does not
				// return here.
				getActivity().finish();
				Intent achievementIntent = new Intent(getActivity(),
						AchievementActivity.class);
				getActivity().startActivity(achievementIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});
	
	}
	
}
