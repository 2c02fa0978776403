/*
 * Builds one page of a four-page pager. newInstance puts the page position in the arguments and
 * keeps the pager, and onCreateView then inflates the layout chosen by that position. Only page 0
 * gets its views wired up, by initAll. Its button moves the pager to page 3, so mPager must be set
 * either by newInstance or, for a rebuilt page, from the container.
 */
package com.welrivik.samsung.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivik.samsungdriving.R;

/**
 * View Pager fragment
 *
 * 
 */

public class AboutUsFragment extends Fragment{

	private ViewPager mPager;
	private int mPosition;
	private ImageView mImageView;
	private FrameLayout mFrameLayout;
	private TextView mSlideTextView,mTextView;
	private Button mViewMerchantsButton;
	private View mRelativeLayout;

	public AboutUsFragment() {
	}

	/**
	 * The position goes in the arguments, which the system hands back to a page that it rebuilds
	 * with the no-arg constructor.
	 */
	public static AboutUsFragment newInstance(final int position,
			final ViewPager _Pager) {
		final AboutUsFragment fragment = new AboutUsFragment();
		final Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		fragment.setArguments(arguments);
		fragment.mPager = _Pager;
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflator, final ViewGroup container,
			final Bundle savedInstanceState) {
		// getArguments() is null for a page made with the no-arg constructor and never given
		// arguments, so this line would throw for it.
		mPosition = getArguments().getInt("position");
		// A page that the system rebuilt gets the pager that holds it.
		if (mPager == null)
			mPager = (ViewPager) container;

		// A position outside 0 to 3 falls to default, leaving mRelativeLayout null, so the method
		// returns null.
		switch (mPosition) {
		case 0:
			// Inflating with a null parent means the root's layout_ params from the XML are
			// ignored.
			mRelativeLayout = inflator.inflate(R.layout.getting_started_fragment_one, null);
			initAll(mRelativeLayout);
			break;
		case 1:
			mRelativeLayout = inflator.inflate(R.layout.getting_started_fragment_two, null);
			break;
		case 2:
			mRelativeLayout = inflator.inflate(R.layout.getting_started_new_fragment, null);
			break;
		case 3:
			mRelativeLayout = inflator.inflate(R.layout.getting_started_fragment_three, null);
			// INVISIBLE hides tncHolder but keeps its space in the layout, unlike GONE.
			mRelativeLayout.findViewById(R.id.tncHolder).setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}

		return mRelativeLayout;
	}

	/**
	 * Initialize all components
	 * 
	 * @param relativeLayout
	 */
	private void initAll(final View relativeLayout) {

		// initAll runs only for page 0, so these ids are looked up in
		// getting_started_fragment_one.
		mImageView = (ImageView) relativeLayout
				.findViewById(R.id.background_image_view);
		mImageView.setVisibility(View.VISIBLE);
		mFrameLayout = (FrameLayout) relativeLayout
				.findViewById(R.id.rectanguler_frame);
		mFrameLayout.setVisibility(View.VISIBLE);
		mTextView = (TextView) relativeLayout
				.findViewById(R.id.driving_text);
		mTextView.setVisibility(View.VISIBLE);
		mViewMerchantsButton = (Button) relativeLayout
				.findViewById(R.id.view_merchants);
		mViewMerchantsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Jumps to the last page, index 3, the one whose tncHolder is hidden.
				mPager.setCurrentItem(3);
			}
		});
	}
}
