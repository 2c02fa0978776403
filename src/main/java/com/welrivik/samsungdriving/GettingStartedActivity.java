/*
 * Runs the getting-started walkthrough as a ViewPager of four GettingStartedFragment pages with a
 * circle indicator. Each page is built with its position, the pager and the slide-to-proceed
 * label. The indicator's page listener hides that label on the last page and shows it on the
 * others. A "goto" extra in the intent opens straight onto the last page. The screen finishes
 * whenever it is paused, and the back key is ignored.
 */
package com.welrivik.samsungdriving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welrivik.samsung.utils.WelrivikUtils;
import com.viewpagerindicator.CirclePageIndicator;

@SuppressLint("NewApi")
public class GettingStartedActivity extends FragmentActivity {
	private ViewPager mPager;
	private GettingStartedFragmentAdapter mFragmentAdapter;
	/**
	 * Page count; positions run from 0 to 3, so index 3 in onCreate and in the listener is the
	 * last page.
	 */
	private static final int count = 4;
	private CirclePageIndicator mCirclePageIndicator;
	private TextView mslideToProceedButton;

	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getting_started);
		mContext = getApplicationContext();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
		WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());
		
		mslideToProceedButton  = (TextView) findViewById(R.id.getting_started_slide_to_proceed);
		mFragmentAdapter = new GettingStartedFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mFragmentAdapter);
		
		setCirclePageIndicator();

		// Only the extra's presence is checked, not its value.
		if(getIntent().hasExtra("goto")){
			mPager.setCurrentItem(3);
		}
	}
	
	public class GettingStartedFragmentAdapter extends FragmentPagerAdapter{
		public GettingStartedFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Every page receives the shared pager and label, so a page can move the pager or
			// change the label itself.
			return GettingStartedFragment.newInstance(position, mContext, mPager, mslideToProceedButton);
		}

		@Override
		public int getCount() {
			return count;
		}
		
	}
	@Override
	public void onPause(){
		super.onPause();
		// Finishing on every pause means that leaving the walkthrough, even briefly, ends it
		// rather than keeping it in the back stack.
		finish();
	}
	@Override
	public void onBackPressed() {
	}
	private void setCirclePageIndicator(){
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setViewPager(mPager);

        // Radius and stroke are given in dp and converted to pixels. At density 2.0, for example,
        // the radius is 4 px and the stroke 2 px.
        final float density = getResources().getDisplayMetrics().density;
        mCirclePageIndicator.setRadius(2 * density);
        mCirclePageIndicator.setFillColor(Color.YELLOW);
        mCirclePageIndicator.setPageColor(Color.WHITE);
        mCirclePageIndicator.setStrokeColor(Color.WHITE);
        mCirclePageIndicator.setStrokeWidth(1 * density);
        // With snap on, the filled circle jumps to the newly selected page instead of following
        // the drag.
        mCirclePageIndicator.setSnap(true);

        // The listener is set on the indicator, not on the pager, because setViewPager makes the
        // indicator the pager's listener and the indicator forwards the events on.
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int currentViewPosition) {
				switch(currentViewPosition){
				case 0: mslideToProceedButton.setVisibility(View.VISIBLE);
				break;
				case 1: mslideToProceedButton.setVisibility(View.VISIBLE);
				break;
				case 2: mslideToProceedButton.setVisibility(View.VISIBLE);
				break;
				case 3: mslideToProceedButton.setVisibility(View.GONE);
				break;
				}
			}
        });
	}
}
