/*
 * Builds the sliding-menu panel from a layout with eight rows, each a LinearLayout around a
 * TextView. Each row's text gets two listeners. A touch listener paints the row yellow with black
 * text and returns false so the click still fires. A click listener opens that row's screen with a
 * left slide and finishes the current activity, so the new screen replaces the old one rather than
 * stacking on it. The logout row starts no screen: it resets the phone mode through the location
 * service when an instance exists, clears the logged-in flag, and finishes.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.EOTRSettings;

@SuppressLint("ValidFragment")
public class SamsungMenuFragment extends Fragment {

    private FragmentTransaction mFragmentTransaction;

    private Handler mHandler;

    private Context mContext;

    public SamsungMenuFragment() {

        // Retained instances keep this fragment object across activity recreation, such as a
        // rotation, instead of being rebuilt.
        setRetainInstance(true);
    }

    /**
     * Same retention as the no-argument constructor; the given transaction is only stored in a
     * field.
     */
    public SamsungMenuFragment(FragmentTransaction fme) {

        setRetainInstance(true);

        mFragmentTransaction = fme;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the view is not attached here; the fragment manager
        // attaches the returned view to the container.
        View view = inflator.inflate(R.layout.samsung_menu, null);

        init(view);

        return view;
    }

    private void init(View view) {

        // Captured from the host activity when the view is built, and read later by the logout
        // click.
        mContext = getActivity();

        // The row layouts are looked up only so their backgrounds can be recoloured. The listeners
        // sit on the TextViews, so a touch on the row outside the text neither highlights nor
        // navigates.
        final LinearLayout homeLayout = (LinearLayout) view.findViewById(R.id.home_linear_layout);

        final LinearLayout aboutLayout = (LinearLayout) view.findViewById(R.id.about_linear_layout);

        final LinearLayout achievementLayout = (LinearLayout) view.findViewById(R.id.achievement_linear_layout);

        final LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.settings_linear_layout);

        final LinearLayout termsAndCondLayout = (LinearLayout) view.findViewById(R.id.terms_and_condition_linear_layout);

        final LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.share_linear_layout);

        final LinearLayout faqLayout = (LinearLayout) view.findViewById(R.id.faq_linear_layout);

        final LinearLayout logoutLayout = (LinearLayout) view.findViewById(R.id.logout_linear_layout);

        final TextView home = (TextView) view.findViewById(R.id.home);

        final TextView about = (TextView) view.findViewById(R.id.about);

        final TextView achievement = (TextView) view.findViewById(R.id.achievement);

        final TextView settings = (TextView) view.findViewById(R.id.settings);

        final TextView termsAndCond = (TextView) view.findViewById(R.id.terms_and_condition);

        final TextView share = (TextView) view.findViewById(R.id.share);

        final TextView faq = (TextView) view.findViewById(R.id.faq);

        final TextView logout = (TextView) view.findViewById(R.id.logout);

        home.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Runs for every touch event, not only the first press. The highlight stays even
                // if the finger slides off or the gesture is cancelled, since nothing here
                // restores the colours.
                homeLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                home.setTextColor(Color.BLACK);

                // Returning false leaves the event unconsumed, so the TextView's own handling
                // still runs and the click listener below fires.
                return false;
            }
        });

        home.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every navigation row uses the same three steps: start the target, override the
                // transition, then finish this activity. The transition override must follow
                // startActivity so it applies to that launch.
                Intent mainScreenIntent = new Intent(getActivity(), ActivateDeactivateActivity.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                // Finishing removes the current screen, so Back from the new screen does not
                // return here.
                getActivity().finish();
            }
        });

        about.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                aboutLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                about.setTextColor(Color.BLACK);

                return false;
            }
        });

        about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mainScreenIntent = new Intent(getActivity(), AboutUsActivity.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                getActivity().finish();
            }
        });

        achievement.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                achievementLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                achievement.setTextColor(Color.BLACK);

                return false;
            }
        });

        achievement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mainScreenIntent = new Intent(getActivity(), AchievementActivity.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                getActivity().finish();
            }
        });

        settings.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                settingsLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                settings.setTextColor(Color.BLACK);

                return false;
            }
        });

        settings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no check for the screen already shown. Choosing settings from the
                // settings screen starts a fresh instance and finishes the old one.
                Intent mainScreenIntent = new Intent(getActivity(), SamsungDrivingSettings.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                getActivity().finish();
            }
        });

        termsAndCond.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                termsAndCondLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                termsAndCond.setTextColor(Color.BLACK);

                return false;
            }
        });

        termsAndCond.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mainScreenIntent = new Intent(getActivity(), TermsAndCondition.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                getActivity().finish();
            }
        });

        share.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                shareLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                share.setTextColor(Color.BLACK);

                return false;
            }
        });

        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mainScreenIntent = new Intent(getActivity(), ShareActivity.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                getActivity().finish();
            }
        });

        faq.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                faqLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                faq.setTextColor(Color.BLACK);

                return false;
            }
        });

        faq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mainScreenIntent = new Intent(getActivity(), FaqActivity.class);

                startActivity(mainScreenIntent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                getActivity().finish();
            }
        });

        logout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                logoutLayout.setBackgroundColor(Color.parseColor("#e8c70a"));

                logout.setTextColor(Color.BLACK);

                return false;
            }
        });

        logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // getInstance is checked for null before use, so the phone-mode reset is skipped
                // when no instance exists.
                if (LocationUpdateService.getInstance() != null) {

                    LocationUpdateService.getInstance().putPhoneInNormalMode(mContext);
                }

                // The flag is written through the settings singleton obtained with the activity,
                // before the activity is finished.
                EOTRSettings.getInstance(getActivity()).setUserLoggedIn(false);

                // Unlike the other rows, logout starts no new screen and sets no transition; it
                // only finishes the current activity.
                getActivity().finish();
            }
        });
    }
}
