/*
 * Drives a lock-screen style panel where a slide gesture switches the phone between a driving mode
 * and a normal mode. onCreateView resolves the context and preferences and registers a receiver;
 * init then builds the view and picks the starting state from LocationUpdateService. The seek bar
 * callbacks flip that state. Each switch updates the labels, the menu button and the
 * emergency_call_layout row, the sliding menu touch mode, the AD_ENABLED and MODE_STATUS
 * preferences, a notification, a MANUAL_ACTIVATION broadcast and the location service, and shows a
 * timed progress dialog. The first-run dialog stays until a DISMISS_PROGRESS broadcast arrives or
 * the fragment is destroyed.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.DigitalClock;
import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsungdriving.ActivateDeactivateActivity;
import com.welrivik.samsungdriving.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class ActivateDeactivateFragment extends Fragment implements
SeekBar.OnSeekBarChangeListener{
	
	private TextView mDayDateTextView;
	private SeekBar mSeekBar;
	private TextView mActivateDeactivate;
	private DigitalClock mDigitalClock;
	private LinearLayout mLinearLayout;
	private TextView mDrivingModeText;
	/**
	 * Latest progress reported by onProgressChanged; onStopTrackingTouch compares it with 50 to
	 * decide where the thumb was released.
	 */
	private int mProgress;
	/**
	 * One intent reused for every manual request; each send overwrites its MANUAL extra, with 100
	 * to activate or 0 to deactivate.
	 */
	private Intent mBroadcast;
	/**
	 * Static, so it is shared by all instances and holds the activity that most recently created a
	 * view; getInstance returns it.
	 */
	private static Activity mActivity;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context mContext;
	private ImageView mImageView;
	private static final String TAG = "ActivateDeactivateFragment";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * First-run dialog; null means none is showing, which lets showFirstDialog and the receiver
	 * below avoid duplicates.
	 */
	private ProgressDialog mProgressDialog = null;

	public ActivateDeactivateFragment() {
		setRetainInstance(true);
	}
	
	/**
	 * This constructor sets mImageView, prefs and editor, which init and the slider handlers use;
	 * onCreateView sets them for a fragment that the system rebuilt. The instance is retained, so
	 * these survive configuration changes.
	 */
	public ActivateDeactivateFragment(Context context, ImageView imageView) {
		setRetainInstance(true);
		mContext = context;
		mImageView = imageView;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = prefs.edit();
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try{
	      // The window type change is wrapped so that a failure is only printed and attaching
	      // continues.
	      activity.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
	    }
	    catch (Exception e) {
			e.printStackTrace();
		}
	  }
	
	private void showFirstDialog() {
		// Only one first-run dialog is created; it stays until the DISMISS_PROGRESS receiver or
		// onDestroy dismisses it and clears the field.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog
				.show(getActivity(), "Please Wait",
						"The application require 2-5 minute to start tracking your location when you run the application for the first time.");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}
	
	private ProgressDialog mActivationProgressDialog = null;
	private void showActivatingDialog() {
		if (mActivationProgressDialog == null) {
			mActivationProgressDialog = ProgressDialog
				.show(getActivity(), "Please Wait",
						"Activating...");
			mActivationProgressDialog.setCancelable(false);
			mActivationProgressDialog.setCanceledOnTouchOutside(false);
			mActivationProgressDialog.show();
			// Auto-dismisses after 60 * 1000 ms, one minute, and clears the field so a later
			// activation can show a new dialog; onDestroy closes it sooner if the fragment goes
			// away.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mActivationProgressDialog != null && mActivationProgressDialog.isShowing()) {
						mActivationProgressDialog.dismiss();
						mActivationProgressDialog = null;
					}
				}
			}, 60 * 1000);
		}
	}
	
	private ProgressDialog mDeactivationProgressDialog = null;
	private void showDeactivatingDialog() {
		if (mDeactivationProgressDialog == null) {
			mDeactivationProgressDialog = ProgressDialog
				.show(getActivity(), "Please Wait",
						"Deactivating...");
			mDeactivationProgressDialog.setCancelable(false);
			mDeactivationProgressDialog.setCanceledOnTouchOutside(false);
			mDeactivationProgressDialog.show();
			// Same one-minute timeout as the activation dialog, with the field cleared so the next
			// deactivation can show again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mDeactivationProgressDialog != null && mDeactivationProgressDialog.isShowing()) {
						mDeactivationProgressDialog.dismiss();
						mDeactivationProgressDialog = null;
					}
				}
			}, 60 * 1000);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		// With the no-argument constructor the context, menu button and preferences come from the
		// host activity here.
		if (mContext == null)
			mContext = getActivity();
		if (prefs == null) {
			mImageView = (ImageView) getActivity().findViewById(R.id.menu_image_button);
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			editor = prefs.edit();
		}
		// Built on each view creation; both slide directions then reuse this same intent object.
		mBroadcast = new Intent(WelrivikUtils.MANUAL_ACTIVATION);
		mActivity = getActivity();
		// Registered each time a view is created and unregistered in onDestroy; it only closes the
		// first-run dialog.
		getActivity().registerReceiver(mProgressDismiss, new IntentFilter(WelrivikUtils.DISMISS_PROGRESS));
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		LinearLayout linear = (LinearLayout) inflator.inflate(
				R.layout.activity_activate, null);
		init(linear);
		return linear;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception here is printed and the remaining steps are skipped; the dialogs are
		// dismissed before the receiver is unregistered.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			if (mActivationProgressDialog != null && mActivationProgressDialog.isShowing()) {
				mActivationProgressDialog.dismiss();
				mActivationProgressDialog = null;
			}
			
			if (mDeactivationProgressDialog != null && mDeactivationProgressDialog.isShowing()) {
				mDeactivationProgressDialog.dismiss();
				mDeactivationProgressDialog = null;
			}
			
			getActivity().unregisterReceiver(mProgressDismiss);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void seekBarConfiguration() {
		// The range is 0 to 100, so the thresholds in onStopTrackingTouch (10, 50 and 90) are
		// percentages of the track.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.d(TAG, "progress of the seek bar is = " + Integer.toString(progress));
		// Clears the label while the thumb moves; onStopTrackingTouch sets it again when the bar
		// snaps to an end.
		mActivateDeactivate.setText("");
		mProgress = progress;
	}
	
	/**
	 * Progress at the start of a drag, or -1 before any touch; it tells onStopTrackingTouch which
	 * end the drag began from.
	 */
	int startedAt = -1;
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "seek bar is touched");
		startedAt = seekBar.getProgress();
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "Seek bar touch is removed");
		// A drag only counts when it starts near an end: below 10 it is an activation attempt,
		// above 90 a deactivation. For example, a start at 4 and a release at 63 activates and
		// snaps to 100, while a start at 4 and a release at 30 snaps back to 0. A start from 10 to
		// 90 matches neither branch, so the bar stays where it was released.
		if (startedAt < 10) {
			if (mProgress >= 50) {
				try {
					mImageView.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.VISIBLE);
					mSeekBar.setProgress(100);
					mActivateDeactivate.setText("SLIDE TO DEACTIVATE");
					mDrivingModeText.setText("Phone mode: Drive Safe");
					// Marks the user as logged in through EOTRSettings on every activation.
					EOTRSettings.getInstance(getActivity()).setUserLoggedIn(true);
					mBroadcast.putExtra(WelrivikUtils.MANUAL, 100);
					getActivity().sendBroadcast(mBroadcast);
					showActivatingDialog();
					Toast.makeText(
							getActivity(),
							"Please wait, manual activation request message sent to background process",
							Toast.LENGTH_LONG).show();
					// Sliding menu swipes are turned off while driving mode is active, and
					// AD_ENABLED is stored as true alongside.
					if (getActivity() instanceof ActivateDeactivateActivity) {
						((ActivateDeactivateActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						editor.putBoolean(WelrivikUtils.AD_ENABLED, true);
						editor.commit();
					}
					generateActivatedNotification();
					// The service singleton may not exist; in that case only the broadcast carries
					// the request.
					if (LocationUpdateService.getInstance() != null)
						LocationUpdateService.getInstance().putPhoneInBlockMode(getActivity());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				mImageView.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.GONE);
				mSeekBar.setProgress(0);
				mActivateDeactivate.setText("SLIDE TO ACTIVATE");
				mDrivingModeText.setText("Phone mode: Not driving");
			}
			
		} else if (startedAt > 90) {
			// A release below the midpoint after starting near the right end deactivates; a
			// release at 50 or above snaps back to 100.
			if (mProgress < 50) {
				try {
					mImageView.setVisibility(View.VISIBLE);
					mLinearLayout.setVisibility(View.GONE);
					mSeekBar.setProgress(0);
					mActivateDeactivate.setText("SLIDE TO ACTIVATE");
					mDrivingModeText.setText("Phone mode: Not driving");
					if (getActivity() instanceof ActivateDeactivateActivity) {
						((ActivateDeactivateActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						editor.putBoolean(WelrivikUtils.AD_ENABLED, false);
						editor.commit();
					}
					mBroadcast.putExtra(WelrivikUtils.MANUAL, 0);
					getActivity().sendBroadcast(mBroadcast);
					generateDeactivatedNotification();
					if (LocationUpdateService.getInstance() != null) {
						LocationUpdateService.getInstance().putPhoneInNormalMode(getActivity());
					}
					showDeactivatingDialog();
					Toast.makeText(
							getActivity(),
							"Please wait, manual deactivation request message sent to background process",
							Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					// On failure the screen restarts: this activity finishes and a new
					// ActivateDeactivateActivity opens with the slide animation, rebuilding its
					// state through init.
					getActivity().finish();
					Intent start = new Intent(getActivity(),
							ActivateDeactivateActivity.class);
					startActivity(start);
					getActivity().overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_left);
					ex.printStackTrace();
				}
			} else {
				mImageView.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mSeekBar.setProgress(100);
				mActivateDeactivate.setText("SLIDE TO DEACTIVATE");
				mDrivingModeText.setText("Phone mode: Drive Safe");
			}
			
		}
		// Stores the final bar position: 0 or 100 after a completed switch, or wherever the user
		// left the thumb after a mid-track start.
		editor.putInt(WelrivikUtils.MODE_STATUS, mSeekBar.getProgress());
		editor.commit();
	}
	
	public static ActivateDeactivateActivity getInstance() {
		return (ActivateDeactivateActivity) mActivity;
	}
	
	private void generateDeactivatedNotification() {
		mNotification = WelrivikUtils.generateNotification(mContext, "Deactivated", "Application is deactivated");
		// Both notifications use id 1, so each one replaces the previous one instead of stacking.
		mNotificationManager.notify(1, mNotification);
	}
	
	private void generateActivatedNotification() {
		mNotification = WelrivikUtils.generateNotification(mContext, "Activated", "Application is activated");
		mNotificationManager.notify(1, mNotification);
	}

	@SuppressLint("NewApi")
	private void init(LinearLayout linearLayout) {

		// Shows the network operator name in the header.
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		TextView telecomProvideTextView = (TextView) linearLayout.findViewById(R.id.telecom_provider);
		String networkOperatorName = manager.getNetworkOperatorName();
		telecomProvideTextView.setText(networkOperatorName);
		
		mSeekBar = (SeekBar) linearLayout
				.findViewById(R.id.activate_deactivate_seek_bar);
		mActivateDeactivate = (TextView) linearLayout
				.findViewById(R.id.activate_deactivate_text_view);
		mDrivingModeText = (TextView) linearLayout
				.findViewById(R.id.phone_mode_textView);
		mDigitalClock = (DigitalClock) linearLayout
				.findViewById(R.id.digital_clock);
		mLinearLayout = (LinearLayout) linearLayout
				.findViewById(R.id.emergency_call_layout);
		mDayDateTextView = (TextView) linearLayout.findViewById(R.id.day_date_textView);
		
		// Sets the not-driving state first; the branch below then sets the state that matches the
		// location service.
		mDrivingModeText.setText("Phone mode: Not driving");
		if (getActivity() instanceof ActivateDeactivateActivity) {
			((ActivateDeactivateActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			editor.putBoolean(WelrivikUtils.AD_ENABLED, false);
			editor.commit();
		}
		mActivateDeactivate.setText("SLIDE TO ACTIVATE");
		seekBarConfiguration();
		// The starting state comes from LocationUpdateService, not from the stored MODE_STATUS.
		if (LocationUpdateService.isUserAlreadyDirving(mContext)) {
			mImageView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			mSeekBar.setProgress(100);
			mActivateDeactivate.setText("SLIDE TO DEACTIVATE");
			mDrivingModeText.setText("Phone mode: Drive Safe");
			if (getActivity() instanceof ActivateDeactivateActivity) {
				((ActivateDeactivateActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				editor.putBoolean(WelrivikUtils.AD_ENABLED, true);
				editor.commit();
			}
			// A notification is posted on every view creation, matching whichever state was
			// chosen.
			generateActivatedNotification();
		} else {
			mLinearLayout.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			mSeekBar.setProgress(0);
			mActivateDeactivate.setText("SLIDE TO ACTIVATE");
			mDrivingModeText.setText("Phone mode: Not driving");
			if (getActivity() instanceof ActivateDeactivateActivity) {
				((ActivateDeactivateActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				editor.putBoolean(WelrivikUtils.AD_ENABLED, false);
				editor.commit();
			}
			generateDeactivatedNotification();
		}
		
		Calendar cal = Calendar.getInstance();
		// The day and month names come from WelrivikUtils; the number is the day of the month from
		// Calendar.
		mDayDateTextView.setText(WelrivikUtils.getDay() + ", " + WelrivikUtils.getMonth() + " " + cal.get(Calendar.DATE));
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL with no number opens the dialer empty; the user still places the
				// call.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				startActivity(dialIntent);
			}
		});
		
		// The first-run dialog keeps appearing until FIRST_10_LOCATION is set to true in
		// preferences.
		if (!prefs.getBoolean(WelrivikUtils.FIRST_10_LOCATION, false)) {
			showFirstDialog();
		}
		
		// Saves the starting bar position, which is 0 or 100.
		editor.putInt(WelrivikUtils.MODE_STATUS, mSeekBar.getProgress());
		editor.commit();
	
	}
	
	/**
	 * Closes only the first-run dialog when a DISMISS_PROGRESS broadcast arrives; the activation
	 * and deactivation dialogs rely on their timeouts.
	 */
	BroadcastReceiver mProgressDismiss = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	};
}
