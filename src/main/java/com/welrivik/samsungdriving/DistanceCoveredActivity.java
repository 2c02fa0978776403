/*
 * Shows the distance covered, read from a float "distance" extra, and shares a post to Facebook.
 * The caller of getUserMessageAndPostToFB supplies the post description, which waits in msgtopost
 * while MSGInputDialog collects the user's message. A RESULT_OK reply stores the trimmed text in
 * custommsg and calls postToFacebook. Publishing happens at once on a logged-in session; otherwise
 * it happens after login through onLogin, which reuses both stored strings. A single progress
 * dialog in mProgress covers the publish.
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

import com.welrivik.samsung.fragment.DistanceCoveredFragment;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.entities.Feed;

public class DistanceCoveredActivity extends SamsungBaseActivity {
	private ImageView mImageButton;
	protected String TAG = "DistanceCoveredActivity";
	private SimpleFacebook mSimpleFacebook;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samsung_main_content_frame);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A missing extra gives 0, so the fragment is then created with a distance of 0.0.
		float distance = getIntent().getFloatExtra("distance", 0);
		WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());			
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
				new DistanceCoveredFragment(distance, this))
				.commit();
		setSlidingActionBarEnabled(false);
	}
	@Override
	public void onBackPressed() {
		// The Back key is ignored on this screen.
		return;
	};
	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
			Toast.makeText(DistanceCoveredActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
			Toast.makeText(DistanceCoveredActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onThinking() {
			Log.i(TAG, "In progress");
		}

		@Override
		public void onLogin() {
			Log.e(TAG, "Logged in");
			// After login the post is retried with the stored custommsg and msgtopost.
			postToFacebook();
		}

		@Override
		public void onNotAcceptingPermissions() {
			Log.w(TAG, "User didn't accept read permissions");
			Toast.makeText(DistanceCoveredActivity.this, "Facebook login failed please try alternative loging",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * onThinking opens the progress dialog and each other outcome closes it; failures are only
	 * logged.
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
			Toast.makeText(DistanceCoveredActivity.this, "Published successfully.",
					Toast.LENGTH_LONG).show();
		}
	};
	private ProgressDialog mProgress;
	/**
	 * Request code for the message dialog; results with other codes belong to SimpleFacebook.
	 */
	private static final int REQUEST_CODE_MSG	=	333;
	private String custommsg = "";
	/**
	 * Holds the description between getUserMessageAndPostToFB and the post; it starts empty and is
	 * replaced on each call.
	 */
	String msgtopost = "";

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// when a dialog activity quits, this is called.
		if (requestCode == REQUEST_CODE_MSG) {
			// A cancelled dialog leaves both strings unchanged and posts nothing.
			if (resultCode == DistanceCoveredActivity.RESULT_OK) {
				custommsg = data.getStringExtra ("message").trim ();
				Log.d(TAG, "returned message from activity= "+custommsg);
				postToFacebook();
			}
		} else {
			// Forwarding completes a SimpleFacebook login, which in turn reaches
			// onLoginListener.onLogin.
			mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void postToFacebook() {
		if(custommsg == null)
			custommsg = "";
		// Example: getUserMessageAndPostToFB("X") followed by OK with "hi" builds a feed with
		// message "hi" and description "X".
		Feed feed = new Feed.Builder()
		.setMessage(custommsg)
		.setName("Eyes On The Road")
		.setDescription(msgtopost)
		.setPicture("https://campaign.example/images/background.jpg")
		.setLink("https://app.example/eotr")
		.build();
		// A logged-in session publishes directly; otherwise login runs first and onLogin posts.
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
	public void getUserMessageAndPostToFB(String _msgtopost){
		// Stored before the dialog starts because the result arrives later, in onActivityResult,
		// after this method has returned.
		msgtopost = _msgtopost;
		Intent dialogIntent = new Intent(getApplicationContext(), MSGInputDialog.class) ;
		startActivityForResult (dialogIntent, REQUEST_CODE_MSG) ;
	}
}
