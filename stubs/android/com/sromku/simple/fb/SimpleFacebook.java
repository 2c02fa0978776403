// Stand-in for SimpleFacebook: a sign-in that always succeeds and posts that are only logged.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;

public class SimpleFacebook {
    private static final String TAG = "SimpleFacebook";
    private static SimpleFacebookConfiguration configuration;
    private static boolean loggedIn;
    private static int postCount;

    public static void setConfiguration(SimpleFacebookConfiguration value) {
        configuration = value;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook();
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void login(OnLoginListener listener) {
        loggedIn = true;
        listener.onLogin();
    }

    public void publish(Feed feed, OnPublishListener listener) {
        listener.onThinking();
        Log.i(TAG, "publish: message=" + feed.getMessage() + " name=" + feed.getName()
                + " description=" + feed.getDescription());
        // The post id is a running counter, not a Facebook id, and unlike the library, which
        // reports onFail when not logged in, this stub never checks isLogin before posting.
        listener.onComplete(String.valueOf(++postCount));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // no login round trip to finish
    }

    public interface OnLoginListener {
        void onFail(String reason);
        void onException(Throwable throwable);
        void onThinking();
        void onLogin();
        void onNotAcceptingPermissions();
    }

    public interface OnPublishListener {
        void onFail(String reason);
        void onException(Throwable throwable);
        void onThinking();
        void onComplete(String postId);
    }
}
