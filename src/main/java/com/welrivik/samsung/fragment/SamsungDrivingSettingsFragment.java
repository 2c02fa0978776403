/*
 * Settings screen that shows and toggles the auto-reply status stored through WelrivikUtils, and
 * opens SetUpAutoMessageActivity to edit the reply text. The public methods emergencyContact and
 * performAutoReply start the emergency contact list and the same auto-reply editor. Every read,
 * write and intent uses mContext, which must be resolved before init runs.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsungdriving.EmergencyContactListActivity;
import com.welrivik.samsungdriving.R;
import com.welrivik.samsungdriving.SetUpAutoMessageActivity;

@SuppressLint("ValidFragment")
public class SamsungDrivingSettingsFragment extends Fragment {

	private static final String TAG = "SamsungDrivingSettingsFragment";
	private Context mContext;

	@SuppressLint("ValidFragment")
	public	SamsungDrivingSettingsFragment(){
		setRetainInstance(true);
	}
	/**
	 * The given Context is used for every auto-reply read, write and intent in this fragment. The
	 * no-argument constructor does not set it; onCreateView then takes the host activity.
	 */
	public SamsungDrivingSettingsFragment(Context context) {
		setRetainInstance(true);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		if (mContext == null)
			mContext = getActivity();
		RelativeLayout relativeLayout = (RelativeLayout) inflator.inflate(R.layout.settings_layout, null);
		init(relativeLayout);
		return relativeLayout;
	}


	private void init(RelativeLayout relativeLayout) {
		TextView setUpAutoReplyMsg = (TextView) relativeLayout.findViewById(R.id.set_up_auto_reply_message);
		CheckBox autoReplyCheckbox = (CheckBox) relativeLayout.findViewById(R.id.auto_reply_check_box);
		// The checkbox is set from the stored status before the listener is attached, so this
		// initial setChecked does not write the value back.
		if(WelrivikUtils.getAutoReplyStatus(mContext)){
			autoReplyCheckbox.setChecked(true);
		}else {
			autoReplyCheckbox.setChecked(false);
		}
		autoReplyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle immediately stores the new state.
				if(isChecked){
					WelrivikUtils.storeAutoReply(mContext, true);
				}else{
					WelrivikUtils.storeAutoReply(mContext, false);
				}

			}
		});
		setUpAutoReplyMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the same editor as performAutoReply.
				Intent  dialogIntent =  new Intent(mContext, SetUpAutoMessageActivity.class);
				startActivity(dialogIntent);

			}
		});
	}
	
	/**
	 * Starts the emergency contact list. Like performAutoReply, it relies on startActivity, so the
	 * fragment must be attached to an activity.
	 */
	public void emergencyContact() {
		Log.d(TAG, "emergency conatc layout clicked");
		Intent emergeycyContactListIntent = new Intent(mContext, EmergencyContactListActivity.class);
		startActivity(emergeycyContactListIntent);
		

	}

	public void performAutoReply() {
		Intent autoReplyDialogIntent = new Intent(mContext, SetUpAutoMessageActivity.class);
		startActivity(autoReplyDialogIntent);
		
	}

}
