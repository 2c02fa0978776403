/*
 * Splash screen that slides the car image once the layout is measured, then after two seconds
 * closes itself and opens the next screen. The choice of screen comes from stored settings:
 * getting started when firstRun is false, sign-up when useWithoutReward is true, and otherwise
 * home, after making sure the location service is running.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.EOTRSettings;
import com.crashlytics.android.Crashlytics;

@SuppressLint("NewApi")
public class IntroActivity extends Activity {

  private static final String TAG = "IntroActivity";
  private Context mContext;

  FrameLayout mRootView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Crashlytics.start(this);
    mContext = getApplicationContext();
    setContentView(R.layout.activity_intro);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());
    mRootView = (FrameLayout) findViewById(R.id.rootLayout);
    ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
          // The listener is removed on its first call, so the slide starts only once. It runs
          // after layout, when the measured sizes it needs are set.
          mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          moveViewToScreenCenter((ImageView) mRootView.findViewById(R.id.car));
        }
      });
    }
    Log.e("WelrivikUtils.getUUID(mContext)", "" + WelrivikUtils.getUUID(mContext));
    // Runs 2000 ms in total. Ticks every 500 ms are ignored; only onFinish acts.
    new CountDownTimer(2000, 500) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        // finish only schedules the teardown, so the startActivity calls that follow still run
        // with this activity as context.
        IntroActivity.this.finish();
        // GettingStartedFragment sets firstRun to true after a successful device check, so only
        // devices that never passed it see the intro pager.
        if (!EOTRSettings.getInstance(mContext).getFirstRun()) {
          Intent getStartedIntent = new Intent(mContext, GettingStartedActivity.class);
          startActivity(getStartedIntent);
          overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
          // The device check sets useWithoutReward to false, so this branch takes users with a
          // stored true value to sign-up.
          if(EOTRSettings.getInstance(mContext).getUseWithoutReward()){
            Intent getStartedIntent = new Intent(mContext, SignUpActivity.class);
            startActivity(getStartedIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
          } else {
            Intent intent = new Intent(IntroActivity.this,LocationUpdateService.class);
            if(LocationUpdateService.getInstance() == null) {
              startService(intent);
            }
            EOTRSettings.getInstance(IntroActivity.this).setUserLoggedIn(true);
            Intent homeIntent = new Intent(mContext, ActivateDeactivateActivity.class);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
          }
          
        }
      }
    }.start();
  }    
  @Override
  public void onBackPressed() {
    // Back is ignored on the splash screen
  }

  private void moveViewToScreenCenter(View view) {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    // The part of the display height not taken by the root layout, subtracted from the vertical
    // target.
    int statusBarOffset = dm.heightPixels - mRootView.getMeasuredHeight();
    int originalPos[] = new int[2];
    view.getLocationOnScreen(originalPos);
    int xDest = dm.widthPixels;
    xDest -= ((view.getMeasuredWidth()) / 2);
    int yDest = ((dm.heightPixels / 2) - (view.getMeasuredHeight() / 2) - statusBarOffset);
    Log.e("originalPos[0]", "" + originalPos[0]);
    Log.e("originalPos[1]", "" + originalPos[1]);
    Log.e("xDest", "" + xDest);
    Log.e("xDest - originalPos[0]", "" + (xDest - originalPos[0]));
    // Moves only horizontally, by xDest minus two and a half times the start x, with integer
    // halving. For example, a 1080-pixel-wide display, a 200-pixel-wide view and a start x of 100
    // give xDest 980 and a shift of 980 - 250 = 730. fillAfter keeps the view at the end point.
    TranslateAnimation anim = new TranslateAnimation(0, xDest
        - ((originalPos[0] + originalPos[0] + originalPos[0] / 2)), 0, 0);
    anim.setDuration(2000);
    anim.setFillAfter(true);
    view.startAnimation(anim);
  }
}
