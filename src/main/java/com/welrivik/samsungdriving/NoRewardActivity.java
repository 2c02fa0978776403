/*
 * A plain Activity without the side menu that only inflates its layout. The empty onBackPressed
 * skips the default finish.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows no_reward_layout. Back is ignored.
 */
public class NoRewardActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_reward_layout);
    }

    @Override
    public void onBackPressed() {

        return;
    }
}
