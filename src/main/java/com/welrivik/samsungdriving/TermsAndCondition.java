/*
 * Shows the terms screen in the sliding-menu base activity, in one of two modes chosen by whether
 * the FROM_GETTING_STARTED extra is present. Normally the menu button toggles the menu and Back
 * does nothing. With the extra, the button is hidden, swiping the menu open is turned off, and
 * Back returns to GettingStartedActivity.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrivik.samsung.fragment.TermsAndConditionFragment;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class TermsAndCondition extends SamsungBaseActivity {

    private ImageView mImageButton;

    /**
     * Set in onCreate only from whether the extra exists; its value is never read.
     */
    private boolean enableBackPress = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.samsung_main_content_frame);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        enableBackPress = false;

        WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());

        mImageButton = (ImageView) findViewById(R.id.menu_image_button);

        mImageButton.setVisibility(View.VISIBLE);

        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toggle();
            }
        });

        // Hiding the button and blocking the swipe leaves no way to open the sliding menu in this
        // mode.
        if (getIntent().hasExtra(WelrivikUtils.FROM_GETTING_STARTED)) {

            mImageButton.setVisibility(View.GONE);

            // disable swiping the sliding menu open
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

            enableBackPress = true;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new TermsAndConditionFragment()).commit();

        setSlidingActionBarEnabled(false);
    }

    @Override
    public void onBackPressed() {

        // Without the extra, Back is ignored. With it, this screen finishes,
        // GettingStartedActivity starts with 3 under the key "goto", and the transition slides
        // right.
        if (enableBackPress) {

            finish();

            Intent getStartedIntent = new Intent(this, GettingStartedActivity.class);

            getStartedIntent.putExtra("goto", 3);

            startActivity(getStartedIntent);

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }
}
