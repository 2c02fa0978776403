/*
 * Shows the driving settings screen inside the sliding-menu base activity. onCreate locks
 * portrait, sets the custom action bar, makes the menu button toggle the menu, and places a
 * settings fragment in the content frame. Row clicks reach performAction, which forwards them to
 * that fragment, so the fragment must be created before any click arrives.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welrivik.samsung.fragment.SamsungDrivingSettingsFragment;
import com.welrivik.samsung.utils.WelrivikUtils;

public class SamsungDrivingSettings extends SamsungBaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "SamsungDrivingSettings";

    private ImageView mImageButton;

    private SamsungDrivingSettingsFragment mSamsungDrivingSettingsFragment;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.samsung_main_content_frame);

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

        // Kept in a field because performAction calls into this same instance later; it is built
        // with the application context, not the activity.
        mSamsungDrivingSettingsFragment = new SamsungDrivingSettingsFragment(getApplicationContext());

        getSupportFragmentManager().beginTransaction()

                .replace(R.id.content_frame, mSamsungDrivingSettingsFragment).commit();

        setSlidingActionBarEnabled(false);
    }

    @Override
    public void onBackPressed() {

        // Back does nothing here, and the base class's Back handling is never reached.
        return;
    }

    /**
     * Dispatch is by view id: the emergency-contact row and the auto-reply row each call the
     * matching fragment method, and any other id is ignored.
     */
    public void performAction(View view) {

        Log.e("OK", "emergencyContact");

        if (view.getId() == R.id.emergency_contact_layout) {

            mSamsungDrivingSettingsFragment.emergencyContact();
        } else if (view.getId() == R.id.set_up_auto_reply_layout) {

            mSamsungDrivingSettingsFragment.performAutoReply();
        }
    }
}
