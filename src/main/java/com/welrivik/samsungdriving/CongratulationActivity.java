/*
 * Shows a congratulation screen for the badge number passed in the showbadge extra and lets the
 * user share it to Facebook. Sharing starts in getUserMessageAndPostToFB, which opens
 * MSGInputDialog for a result. A RESULT_OK reply puts the trimmed message into custommsg and calls
 * postToFacebook. postToFacebook publishes on a logged-in session; otherwise it starts a login,
 * and onLogin calls postToFacebook again. The feed description includes the user name from
 * EOTRSettings, and one progress dialog in mProgress tracks the publish.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrivik.samsung.fragment.CongratulationFragment;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.EOTRSettings;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.entities.Feed;

public class CongratulationActivity extends SamsungBaseActivity {
	private ImageView mImageButton;
	protected String TAG = "CongratulationActivity";
	private SimpleFacebook mSimpleFacebook;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samsung_main_content_frame);
		// SimpleFacebook's configuration comes from EOTRApplication.onCreate, which runs before
		// this activity.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());			
		mImageButton = (ImageView)findViewById(R.id.menu_image_button);
		mImageButton.setVisibility(View.VISIBLE);
		mImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggle();
			}
		});
		// -1 marks a missing extra, since getIntExtra falls back to the same default.
		int badgenumber = -1;
		if (getIntent().hasExtra("showbadge")) {
			badgenumber = getIntent().getIntExtra("showbadge", -1);
		}
		// Badge 0 is rejected along with the missing case. For example, showbadge=3 passes, while
		// showbadge=0 is logged and finish() is requested.
		if (badgenumber == -1 || badgenumber == 0) {
			Log.e("CongratulationActivity", "badgenumber wrong " + badgenumber);
			finish();
		}
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame,
				new CongratulationFragment(badgenumber, this))
				.commit();
		setSlidingActionBarEnabled(false);
	}
	@Override
	public void onBackPressed() {
		// The Back key is ignored, so this screen never closes from it.
		return;
	};
	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
			Toast.makeText(CongratulationActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
			Toast.makeText(CongratulationActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onThinking() {
			Log.i(TAG, "In progress");
		}

		@Override
		public void onLogin() {
			// Login finished: the post is retried with the custommsg already stored.
			Log.e(TAG, "Logged in");
			postToFacebook();
		}

		@Override
		public void onNotAcceptingPermissions() {
			Log.w(TAG, "User didn't accept read permissions");
			Toast.makeText(CongratulationActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * onThinking opens the progress dialog and every other outcome closes it; only a completed
	 * post shows a toast.
	 */
	final OnPublishListener onPublishListener = new OnPublishListener() {

		@Override
		public void onFail(String reason) {
			hideDialog();
			Log.w(TAG, "Failed to publish");
		}

		@Override
		public void onException(Throwable throwable) {
			hideDialog();
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking() {
			showDialog();
		}

		@Override
		public void onComplete(String postId) {
			hideDialog();
			Toast.makeText(CongratulationActivity.this, "Published successfully.",
					Toast.LENGTH_LONG).show();
		}
	};
	private ProgressDialog mProgress;
	/**
	 * Request code for the message dialog; any other code is passed to SimpleFacebook.
	 */
	private static final int REQUEST_CODE_MSG	=	333;
	private String custommsg = "";

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// when a dialog activity quits, this is called.
		if (requestCode == REQUEST_CODE_MSG) {
			// RESULT_OK read through this class is Activity.RESULT_OK; a cancelled dialog posts
			// nothing.
			if (resultCode == CongratulationActivity.RESULT_OK) {
				custommsg = data.getStringExtra ("message").trim ();
				Log.d(TAG, "returned message from activity= "+custommsg);
				postToFacebook();
			}
		} else {
			// Lets SimpleFacebook finish a login begun in postToFacebook, which leads to
			// onLoginListener.onLogin.
			mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void postToFacebook() {
		if(custommsg == null)
			custommsg = "";
		// The description is rebuilt on each call, so the retry after onLogin reads the user name
		// from EOTRSettings again.
		Feed feed = new Feed.Builder()
		.setMessage(custommsg)
		.setName("Eyes On The Road")
		.setDescription(WelrivikUtils.CongratulationActivity_FACEBOOK_SHARE_CONTENT_ONE+EOTRSettings.getInstance(this).getUserName()+WelrivikUtils.CongratulationActivity_FACEBOOK_SHARE_CONTENT_TWO)
		.setPicture("https://campaign.example/images/background.jpg")
		.setLink("https://app.example/eotr")
		.build();
		// A logged-in session publishes now; otherwise publishing waits until the login callback.
		if (mSimpleFacebook != null && mSimpleFacebook.isLogin())
			mSimpleFacebook.publish(feed, onPublishListener);
		else {
			mSimpleFacebook.login(onLoginListener);
		}
	}

	private void showDialog() {
		mProgress = ProgressDialog.show(this, "Please wait",
				"Waiting for Facebook", true);

	}

	private void hideDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses a progress dialog still showing when the activity is destroyed.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		super.onDestroy();
	}
	public void getUserMessageAndPostToFB(){
		// No sharemsg extra is added here, unlike in AchievementActivity.
		Intent dialogIntent = new Intent(getApplicationContext(), MSGInputDialog.class) ;
		startActivityForResult (dialogIntent, REQUEST_CODE_MSG) ;
	}
}
