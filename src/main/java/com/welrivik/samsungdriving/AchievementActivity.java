/*
 * Shows the achievement screen in a content frame and lets the user share a post to Facebook with
 * a message they write. getUserMessageAndPostToFB opens MSGInputDialog for a result. On RESULT_OK
 * the trimmed text goes into custommsg and postToFacebook runs. postToFacebook publishes at once
 * on a logged-in SimpleFacebook session; otherwise it starts a login, and the login's onLogin
 * callback calls postToFacebook again with the same custommsg. Results with any other request code
 * go to SimpleFacebook so its login flow can finish, and the publish listener opens and closes one
 * progress dialog held in mProgress.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrivik.samsung.fragment.AchievementFragment;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.entities.Feed;

public class AchievementActivity extends SamsungBaseActivity {
	private ImageView mImageButton;
	protected String TAG = "AchievementActivity";
	private SimpleFacebook mSimpleFacebook;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samsung_main_content_frame);
		// SimpleFacebook's configuration is set in EOTRApplication.onCreate, which Android runs
		// before any activity is created.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());			
		mImageButton = (ImageView)findViewById(R.id.menu_image_button);
		mImageButton.setVisibility(View.VISIBLE);
		// The menu button only calls the inherited toggle().
		mImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggle();
			}
		});

		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame,
				new AchievementFragment(getApplicationContext(), this))
				.commit();
		setSlidingActionBarEnabled(false);
	}
	/**
	 * Returns without calling super, so the Back key never closes this screen.
	 */
	@Override
	public void onBackPressed() {
		return;
	};

	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
			Toast.makeText(AchievementActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
			Toast.makeText(AchievementActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onThinking() {
			Log.i(TAG, "In progress");
		}

		@Override
		public void onLogin() {
			postToFacebook();
		}

		@Override
		public void onNotAcceptingPermissions() {
			Log.w(TAG, "User didn't accept read permissions");
			Toast.makeText(AchievementActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * onThinking opens the progress dialog and each other outcome closes it through hideDialog;
	 * only onComplete tells the user, and failures are just logged.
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
			Toast.makeText(AchievementActivity.this, "Published successfully.",
					Toast.LENGTH_LONG).show();
		}
	};
	private ProgressDialog mProgress;
	/**
	 * Request code for the message dialog; onActivityResult treats any other code as belonging to
	 * SimpleFacebook.
	 */
	private static final int REQUEST_CODE_MSG	=	333;
	/**
	 * Kept between the dialog result and the login callback, so the post retried after onLogin
	 * carries the same text.
	 */
	private String custommsg = "";
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// when a dialog activity quits, this is called.
		if (requestCode == REQUEST_CODE_MSG) {
			// A cancelled dialog posts nothing.
			if (resultCode == Activity.RESULT_OK) {
				custommsg = data.getStringExtra ("message").trim ();
				Log.d(TAG, "returned message from activity= "+custommsg);
				postToFacebook();
			}
		} else {
			// Forwarding lets SimpleFacebook complete a login started by postToFacebook, which
			// then reaches onLoginListener.onLogin.
			mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void postToFacebook() {
		// Turns a null message into an empty one before building; an empty string posts with no
		// user text.
		if(custommsg == null)
			custommsg = "";
		Feed feed = new Feed.Builder()
		.setMessage(custommsg)
		.setName("Eyes On The Road")
		.setDescription(WelrivikUtils.AchievementActivity_FACEBOOK_SHARE_CONTENT)
		.setPicture("https://campaign.example/images/background.jpg")
		.setLink("https://app.example/eotr")
		.build();
		// A logged-in session publishes directly; otherwise login starts and publishing waits for
		// onLogin.
		if (mSimpleFacebook != null && mSimpleFacebook.isLogin())
			mSimpleFacebook.publish(feed, onPublishListener);
		else 
			mSimpleFacebook.login(onLoginListener);
	}
	private void showDialog() {
		mProgress = ProgressDialog.show(this, "Please wait",
				"Waiting for Facebook", true);

	}

	private void hideDialog() {
		// Clearing the field tells onDestroy and later calls that no dialog is open.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so that a dialog still showing when the activity is destroyed is not left
		// attached to its window.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		super.onDestroy();
	}
	public void getUserMessageAndPostToFB(){
		Intent dialogIntent = new Intent(getApplicationContext(), MSGInputDialog.class) ;
		// Unlike the congratulation and distance screens, this screen sends sharemsg = true with
		// its dialog request.
		dialogIntent.putExtra("sharemsg", true) ;
		startActivityForResult (dialogIntent, REQUEST_CODE_MSG) ;
	}
}
