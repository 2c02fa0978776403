/*
 * Congratulation screen that shows CompanyLogoFragment with the reward type and value from the
 * intent, and shares a post to Facebook. getUserMessageAndPostToFB opens MSGInputDialog with
 * request code 333, and onActivityResult posts the returned text. postToFacebook publishes when
 * logged in; otherwise it logs in first, and the login listener calls postToFacebook again to
 * publish. The publish listener shows a progress dialog while working and hides it on every
 * outcome.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrivik.samsung.fragment.CompanyLogoFragment;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.EOTRSettings;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;

public class RewardCongratsActivity extends SamsungBaseActivity {

  protected String TAG = "RewardActivity";
  private ImageView mImageButton;
  private ProgressDialog mProgress;
  private SimpleFacebook mSimpleFacebook;
  /**
   * Every failure path shows a toast; a successful login retries the post with the message already
   * stored in custommsg.
   */
  SimpleFacebook.OnLoginListener onLoginListener = new SimpleFacebook.OnLoginListener() {
    @Override
    public void onFail(String reason) {
      Log.w(TAG, reason);
      Toast.makeText(RewardCongratsActivity.this,"Facebook login failed please try alternative loging", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onException(Throwable throwable) {
      Log.e(TAG, "Bad thing happened", throwable);
      Toast.makeText(RewardCongratsActivity.this,"Facebook login failed please try alternative loging", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onThinking() {
      Log.i(TAG, "In progress");
    }

    @Override
    public void onLogin() {
      Log.e(TAG, "Logged in");
      postToFacebook();
    }

    @Override
    public void onNotAcceptingPermissions() {
      Log.w(TAG, "User didn't accept read permissions");
      Toast.makeText(RewardCongratsActivity.this,"Facebook login failed please try alternative loging", Toast.LENGTH_LONG).show();
    }
  };

  /**
   * Shows the progress dialog while Facebook works and hides it on success, failure or exception.
   */
  final SimpleFacebook.OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener() {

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
      Toast.makeText(RewardCongratsActivity.this,"Published successfully.", Toast.LENGTH_LONG).show();
    }
  };

  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.samsung_main_content_frame);
    mSimpleFacebook = SimpleFacebook.getInstance(this);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());
    mImageButton = (ImageView) findViewById(R.id.menu_image_button);
    mImageButton.setVisibility(View.VISIBLE);
    mImageButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toggle();
      }
    });
    // A missing reward_value becomes 0; a missing type is passed on as null.
    int resValue = getIntent().getIntExtra("reward_value", 0);
    String type = getIntent().getStringExtra("type");

    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
        new CompanyLogoFragment(type, resValue, this)).commit();
    setSlidingActionBarEnabled(false);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode,Intent data) {
    // Code 333 is the message dialog. Only RESULT_OK posts; a cancel does nothing. Any other code
    // belongs to the Facebook login flow and goes to SimpleFacebook.
    if(requestCode == 333) {
      if(resultCode == RESULT_OK) {
          custommsg = data.getStringExtra("message").trim();
          Log.d(TAG,"returned message from activity= " + custommsg);
          postToFacebook();
      }
    } else {
      mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  @Override
  public void onBackPressed() {
    // Don't do anything
  }

  /**
   * Kept between the dialog result and a post that needs a login first, so the message survives
   * the login round trip.
   */
  private String custommsg = "";
  
  private void postToFacebook() {
    if (custommsg == null) {
      custommsg = "";
    }
    Feed feed = new Feed.Builder()
        .setMessage(custommsg)
        .setName("Eyes On The Road")
        .setDescription(
            WelrivikUtils.RewardActivity_FACEBOOK_SHARE_CONTENT_ONE + EOTRSettings.getInstance(this).getUserName() + WelrivikUtils.RewardActivity_FACEBOOK_SHARE_CONTENT_TWO)
        .setPicture("https://campaign.example/pledgeyourattention/images/bg-index.jpg")
        .setLink("https://apps.facebook.com/YOUR_APP_NAMESPACE").build();
    // The Feed is built each time, so a post after login uses the current user name and message.
    if (mSimpleFacebook != null && mSimpleFacebook.isLogin()) {
      mSimpleFacebook.publish(feed, onPublishListener);
    } else {
      mSimpleFacebook.login(onLoginListener);
    }
  }

  private void showDialog() {
    mProgress = ProgressDialog.show(this, "Please wait", "Waiting for Facebook", true);
  }

  /**
   * Clearing the field lets later dismiss calls skip a dialog that is already closed.
   */
  private void hideDialog() {
    if (mProgress != null) {
      mProgress.dismiss();
      mProgress = null;
    }
  }

  @Override
  public void onDestroy() {
    // Dismisses a dialog still open when the activity is destroyed, so its window is not left
    // attached.
    if (mProgress != null) {
      mProgress.dismiss();
      mProgress = null;
    }
    super.onDestroy();
  }
  
  /**
   * The 333 request code must match the check in onActivityResult.
   */
  public void getUserMessageAndPostToFB(){
    Intent dialogIntent = new Intent(getApplicationContext(),MSGInputDialog.class);
    startActivityForResult(dialogIntent,333);
  }
    
}
