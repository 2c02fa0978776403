package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrivik.samsungdriving.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 
 * Fragment which holds the view Pager and its page indicator
 * @see FragmentManager
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class AboutUsSecondFragment extends Fragment {
	private ViewPager mPager;
	private AboutUsFragmentAdapter mFragmentAdapter;
	// Page count; it must match the cases handled in AboutUsFragment.onCreateView, 0 to 3.
	private static final int count = 4;
	private CirclePageIndicator mCirclePageIndicator;

	public AboutUsSecondFragment() {
		// Retained across configuration changes, so the fields survive the activity being
		// recreated.
		this.setRetainInstance(true);
	}

	// The pages are kept in this fragment's own child manager (see init), so they go with it when
	// the activity replaces it; the given manager is not needed for them.
	public AboutUsSecondFragment(final FragmentManager fragmentManager) {
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflator, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflator.inflate(R.layout.getting_started, null);
		init(view);
		return view;
	}

	/**
	 * Initialize view pager
	 * 
	 * @param view
	 */
	private void init(final View view) {
		// Pages in the child manager are rebuilt with this fragment and land in its new pager.
		mFragmentAdapter = new AboutUsFragmentAdapter(getChildFragmentManager());
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mFragmentAdapter);
		// The pager gets its adapter before the indicator binds to it, as the indicator reads its
		// pages from that adapter.
		setCirclePageIndicator(view);
	}

	/**
	 * Set Indicator of pager
	 * 
	 * @param view
	 */
	private void setCirclePageIndicator(final View view) {
		mCirclePageIndicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator);
		mCirclePageIndicator.setViewPager(mPager);
		mCirclePageIndicator.setSnap(true);
		// Density turns dp into pixels: at density 2.0 the 2dp radius is 4px and the 1dp stroke is
		// 2px.
		final float density = getResources().getDisplayMetrics().density;
		mCirclePageIndicator.setRadius(2 * density);
		mCirclePageIndicator.setFillColor(Color.YELLOW);
		mCirclePageIndicator.setPageColor(Color.WHITE);
		mCirclePageIndicator.setStrokeColor(Color.WHITE);
		mCirclePageIndicator.setStrokeWidth(1 * density);
	}

	private class AboutUsFragmentAdapter extends FragmentPagerAdapter {

		public AboutUsFragmentAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			// Each page receives mPager so the first page's button can switch pages.
			return AboutUsFragment.newInstance(position, mPager);
		}

		@Override
		public int getCount() {
			return count;
		}
	}

}
