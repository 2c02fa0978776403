/*
 * Shows a share screen and posts a feed story to Facebook through SimpleFacebook.
 * getUserMessageAndPostToFB opens a message input dialog for a result with code 333. On OK the
 * trimmed text becomes custommsg and postToFacebook runs: it publishes when logged in, or logs in
 * first, and then onLogin calls postToFacebook again. All other activity results go to
 * SimpleFacebook so its login can finish. A progress dialog covers publishing and is dismissed on
 * any publish outcome or on destroy.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.welrivik.samsung.fragment.ShareFragment;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.entities.Feed;

public class ShareActivity extends SamsungBaseActivity {

    private ProgressDialog mProgress;

    private ImageView mImageButton;

    private SimpleFacebook mSimpleFacebook;

    protected String TAG = "ShareActivity";

    /**
     * Each failure path logs and shows the same toast; only onLogin goes on to post.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {

            Log.w(TAG, reason);

            Toast.makeText(ShareActivity.this, "Facebook login failed please try alternative loging",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onException(Throwable throwable) {

            Log.e(TAG, "Bad thing happened", throwable);

            Toast.makeText(ShareActivity.this, "Facebook login failed please try alternative loging",
                    Toast.LENGTH_LONG).show();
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

            Toast.makeText(ShareActivity.this, "Facebook login failed please try alternative loging",
                    Toast.LENGTH_LONG).show();
        }
    };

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

            // The progress dialog appears when the library reports publishing in progress, and is
            // hidden by the completion, failure and exception callbacks.
            showDialog();
        }

        @Override
        public void onComplete(String postId) {

            hideDialog();

            Toast.makeText(ShareActivity.this, "Published successfully.", Toast.LENGTH_LONG).show();
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.samsung_main_content_frame);

        mSimpleFacebook = SimpleFacebook.getInstance(ShareActivity.this);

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

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ShareFragment(this)).commit();

        setSlidingActionBarEnabled(false);
    }

    /**
     * Holds the last text from the input dialog in a field, so a post resumed after login still
     * uses the same message.
     */
    private String custommsg = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 333) {

            if (resultCode == Activity.RESULT_OK) {

                custommsg = data.getStringExtra("message").trim();

                Log.d(TAG, "returned message from activity= " + custommsg);

                postToFacebook();
            }
        } else {

            // Results with any other request code go to SimpleFacebook first, since its login
            // completes through an activity result and then fires onLoginListener.
            mSimpleFacebook.onActivityResult(ShareActivity.this, requestCode, resultCode, data);

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void postToFacebook() {

        // Keeps the feed message non-null; an empty string still posts the fixed name,
        // description, picture and link.
        if (custommsg == null) {

            custommsg = "";
        }

        Feed feed = new Feed.Builder().setMessage(custommsg).setName("Eyes On The Road").setDescription(WelrivikUtils.ShareActivity_FACEBOOK_SHARE_CONTENT).setPicture("https://campaign.example/pledgeyourattention/images/bg-index.jpg").setLink("https://apps.facebook.com/pledge_ur_attention").build();

        // When not logged in, nothing is published in this call. onLogin calls this method again
        // after a successful login, so the post follows with the same custommsg.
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
     * Nulling the field after dismiss means a later call from another callback or from onDestroy
     * skips the dismiss.
     */
    private void hideDialog() {

        if (mProgress != null) {

            mProgress.dismiss();

            mProgress = null;
        }
    }

    @Override
    public void onDestroy() {

        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (mProgress != null) {

            mProgress.dismiss();

            mProgress = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on this screen.
        return;
    }

    public void getUserMessageAndPostToFB() {

        Intent dialogIntent = new Intent(getApplicationContext(), MSGInputDialog.class);
        // Request code 333 must match the check in onActivityResult; results with other codes are
        // routed to SimpleFacebook.
        startActivityForResult(dialogIntent, 333);
    }
}
