/*
 * Builds the achievements screen from values stored in EOTRSettings: the user name, the total
 * travelled distance and a stored achievement value. From these it picks which milestone badges
 * are earned, shows the newest one, lists all earned badges in a three-column grid and sets a
 * progress bar toward a target distance. init runs on each view creation and must fill mArrayList
 * through achievementHandlingLogic before the grid adapter reads it. Tapping a grid cell opens a
 * dialog with that badge and a message, and the share button hands off to the host
 * AchievementActivity.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsung.utils.TextProgressBar;
import com.welrivik.samsungdriving.AchievementActivity;
import com.welrivik.samsungdriving.R;

import java.util.ArrayList;

/**
 * ValidFragment is suppressed because of the two-argument constructor. The platform re-creates
 * fragments through the no-argument one, which sets no context; onCreateView then takes the host
 * activity.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class AchievementFragment extends Fragment {
	// Set by the two-argument constructor, or taken from getActivity in onCreateView when still
	// null; used for settings lookups and for the adapter's inflater.
	private Context mContext;
	// Drawable resource ids of earned badges in fixed milestone order (first usage, 20, 80, 200,
	// ... 3000 km), so grid position N is always the Nth milestone that the click switch expects.
	private ArrayList<Integer> mArrayList;
	private GridView mGridView;
	private TextProgressBar mProgressBar;
	private TextView nameText, distanceText;
	private ImageView achievingRewardImage;

	public AchievementFragment() {
		// Keeps this instance, and its fields, across re-creation of the host, while the views are
		// rebuilt in onCreateView.
		setRetainInstance(true);
	}

	// The activity argument is not stored; only the context is kept.
	public AchievementFragment(Context context,
			AchievementActivity _mAchievementActivity) {
		setRetainInstance(true);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		// Null only when the fragment was built through the no-argument constructor.
		if (mContext == null)
			mContext = getActivity();
		// The layout root must be a LinearLayout or the cast throws; with a null parent, no
		// container layout params are applied at inflation.
		LinearLayout linearLayout = (LinearLayout) inflator.inflate(
				R.layout.achievement_layout, null);
		init(linearLayout);
		return linearLayout;
	}

	private void init(LinearLayout linearLayout) {
		mGridView = (GridView) linearLayout.findViewById(R.id.gridView1);
		mProgressBar = (TextProgressBar) linearLayout
				.findViewById(R.id.distance_progres_bar);
		nameText = (TextView) linearLayout
				.findViewById(R.id.user_name_text_view);
		// setTextSize(float) takes scaled pixels, so this is 21sp.
		nameText.setTextSize(21);
		distanceText = (TextView) linearLayout
				.findViewById(R.id.distance_text_view);
		achievingRewardImage = (ImageView) linearLayout
				.findViewById(R.id.achieving_reward_image);
		nameText.setText(EOTRSettings.getInstance(mContext).getUserName());
		// Two decimals in the default locale, e.g. 123.456 becomes "123.46".
		distanceText.setText(String.format("%.2f", EOTRSettings.getInstance(mContext).getTravelledTotalDistance()));

		// A fresh list on every view build, so re-creating the view of the retained fragment does
		// not add the badges a second time.
		mArrayList = new ArrayList<Integer>();
		achievementHandlingLogic();
		// Must follow achievementHandlingLogic, since getCount and getItem read mArrayList
		// directly.
		mGridView.setAdapter(new ImageAdapter(mContext));
		mGridView.setNumColumns(3);
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int drawableid = 0;
						String text = "";

						// Cases match the order in which achievementHandlingLogic adds badges; any
						// position above 10 leaves drawableid at 0.
						switch (position) {
						case 0:
							drawableid = R.drawable.firstusage;
							text = "Good job.  The road is safer thanks to you!";
							break;
						case 1:
							drawableid = R.drawable.twentykm;
							text = "Amazing. 20km without distraction!";
							break;
						case 2:
							drawableid = R.drawable.eightykm;
							text = "Keep going. Almost a 100km.";
							break;
						case 3:
							drawableid = R.drawable.twohundredkm;
							text = "Now that distractions are gone, the road is a lot clearer, isn\u2019t it?";
							break;
						case 4:
							drawableid = R.drawable.fivehundredkm;
							text = "It\u2019s tough, we know. But you can do it!";
							break;
						case 5:
							drawableid = R.drawable.eighthundredkm;
							text = "Thumbs up for keeping the roads safe.";
							break;

						case 6:
							drawableid = R.drawable.onethousandkm;
							text = "You\u2019ve made the 1,000km mark! Go for broke.";
							break;
							
						case 7:
							drawableid = R.drawable.fifteenhundredkm;
							text = "Woot! 1,500km of safe driving! You deserve a pat on the back.";
							break;

						case 8:
							drawableid = R.drawable.twothousandkm;
							text = "2,000km! How did you do it? You rock!";
							break;

						case 9:
							drawableid = R.drawable.twentyfivehundredkm;
							text = "Distractions? Phone? What are they?";
							break;

						case 10:
							drawableid = R.drawable.threethousandkm;
							text = "Great job for keeping pedestrians out of harm\u2019s way. You\u2019re awesome!";
							break;

						}

						// Skips the dialog for positions the switch does not cover.
						if (drawableid != 0)
							showAchievementItemDialog(drawableid, text);
					}
				});

		Button achievementShare = (Button) linearLayout
				.findViewById(R.id.achievement_share_button);
		// The cast requires the host to be an AchievementActivity, otherwise the click throws
		// ClassCastException.
		achievementShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AchievementActivity) getActivity()).getUserMessageAndPostToFB();
			}
		});

	}
	

	private void showAchievementItemDialog(int drwableid, String text) {
		// getActivity must be non-null here, so this only works while the fragment is attached.
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.achievementitemlayout);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		int screenHeight = outMetrics.heightPixels;
		int screenWidth = outMetrics.widthPixels;

		ImageView achievementImage = (ImageView) dialog
				.findViewById(R.id.achievementImage);

		
		// setBackground needs API 16, which the class-level NewApi suppression covers.
		achievementImage.setBackground(getResources().getDrawable(drwableid));

		TextView achievementText = (TextView) dialog
				.findViewById(R.id.achievementText);
		achievementText.setText(text);

		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// A touch outside does not close the dialog; the close button dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	// Pixel width of the default display; like getDeviceHeight it needs an attached activity.
	public int getDeviceWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public int getDeviceHeight() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * Adapter showing the images of the earned achievements.
	 */

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Separate from the fragment's mContext; used only to get the inflater service.
		 */
		private Context mContext;

		public ImageAdapter(Context context) {

			mContext = context;

		}

		@Override
		public int getCount() {
			// Between 0 and 11 cells, one per earned badge.
			return mArrayList.size();
		}

		@Override
		public Integer getItem(int position) {

			// The item is a drawable resource id, which getView applies as the cell background.
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Clicks are handled by position, so the id is not needed.
			return 0;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled cells are reused as they are; the background is reset below so a reused
			// cell never keeps another badge's image.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.gridview_image_layout,
						null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.grid_item_image);
			imageView.setBackgroundResource(getItem(position));
			return convertView;
		}

	}

	private void achievementHandlingLogic() {
		// Total distance in km as a float; it drives the progress bar in every band.
		float travelledDistance = EOTRSettings.getInstance(mContext)
				.getTravelledTotalDistance();

		int achievementearned = EOTRSettings.getInstance(mContext)
				.getUserAchievement();

		// no stored achievement yet: derive it from the travelled distance
				if ((int) travelledDistance > 0 && achievementearned <= 0) {
					// Truncates the distance, e.g. 45.9 km becomes 45, which falls in the 20 to 80
					// band.
					achievementearned=(int)travelledDistance;
					Log.e("achievementearned", "by travelledDistance");

				}

		// earned achievements in km: first usage, 20, 80, 200, 500, 800, 1000, 1500, 2000, 2500, 3000
		if (achievementearned <= 0) {
			// No badges yet, so the grid is empty and the target is 200 km; at distance 0 the text
			// reads "200.00 km to next achievement".
			setupProgressBar(200, travelledDistance);
		} else if (achievementearned > 0 && achievementearned < 20) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.firstusage));
			mArrayList.add(R.drawable.firstusage);
			setupProgressBar(200, travelledDistance);
		} else if (achievementearned >= 20 && achievementearned < 80) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.twentykm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			setupProgressBar(200, travelledDistance);
		} else if (achievementearned >= 80 && achievementearned < 200) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.eightykm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			setupProgressBar(200, travelledDistance);
		} else if (achievementearned >= 200 && achievementearned < 500) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.twohundredkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			// From the 200 km band on, the target jumps to 1000, then to 2000 from 1000 km and to
			// 3000 from 2000 km.
			setupProgressBar(1000, travelledDistance);
		} else if (achievementearned >= 500 && achievementearned < 800) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.fivehundredkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			setupProgressBar(1000, travelledDistance);
		} else if (achievementearned >= 800 && achievementearned < 1000) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.eighthundredkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			mArrayList.add(R.drawable.eighthundredkm);
			setupProgressBar(1000, travelledDistance);
		} else if (achievementearned >= 1000 && achievementearned < 1500) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.onethousandkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			mArrayList.add(R.drawable.eighthundredkm);
			mArrayList.add(R.drawable.onethousandkm);

			setupProgressBar(2000, travelledDistance);
		} else if (achievementearned >= 1500 && achievementearned < 2000) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.fifteenhundredkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			mArrayList.add(R.drawable.eighthundredkm);
			mArrayList.add(R.drawable.onethousandkm);
			mArrayList.add(R.drawable.fifteenhundredkm);

			setupProgressBar(2000, travelledDistance);
		}

		else if (achievementearned >= 2000 && achievementearned < 2500) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.twothousandkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			mArrayList.add(R.drawable.eighthundredkm);
			mArrayList.add(R.drawable.onethousandkm);
			mArrayList.add(R.drawable.fifteenhundredkm);
			mArrayList.add(R.drawable.twothousandkm);

			setupProgressBar(3000, travelledDistance);
		}

		else if (achievementearned >= 2500 && achievementearned < 3000) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.twentyfivehundredkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			mArrayList.add(R.drawable.eighthundredkm);
			mArrayList.add(R.drawable.onethousandkm);
			mArrayList.add(R.drawable.fifteenhundredkm);
			mArrayList.add(R.drawable.twothousandkm);
			mArrayList.add(R.drawable.twentyfivehundredkm);

			setupProgressBar(3000, travelledDistance);
		}

		else if (achievementearned >= 3000) {
			achievingRewardImage.setBackground(getResources().getDrawable(
					R.drawable.threethousandkm));
			mArrayList.add(R.drawable.firstusage);
			mArrayList.add(R.drawable.twentykm);
			mArrayList.add(R.drawable.eightykm);
			mArrayList.add(R.drawable.twohundredkm);
			mArrayList.add(R.drawable.fivehundredkm);
			mArrayList.add(R.drawable.eighthundredkm);
			mArrayList.add(R.drawable.onethousandkm);
			mArrayList.add(R.drawable.fifteenhundredkm);
			mArrayList.add(R.drawable.twothousandkm);
			mArrayList.add(R.drawable.twentyfivehundredkm);
			mArrayList.add(R.drawable.threethousandkm);

			// The last band passes 3000 as the distance, so the bar is full and the text reads
			// "0.00 km to next achievement" whatever the real distance.
			setupProgressBar(3000, 3000);
		}

	}

	private void setupProgressBar(int rewardValue, float travelledDistance) {
		// Difference between the band's target and the travelled distance, e.g. 1000 - 650 = 350.
		float remainingDisntance = rewardValue - travelledDistance;
		mProgressBar.setText(String.format("%.2f", remainingDisntance)
				+ " km to next achievement");
		// Max and progress share km units; the progress is truncated to a whole km.
		mProgressBar.setMax(rewardValue);
		mProgressBar.setProgress((int) travelledDistance);
		
		float density = getResources().getDisplayMetrics().density;
		Log.e("density", "density "+density+"  "+getResources().getDisplayMetrics().widthPixels);

		// A display exactly 800 pixels tall gets 12 times density, any other display 14 times
		// density; at density 1.5 that is 18 versus 21.
		if(getResources().getDisplayMetrics().heightPixels==800)
			mProgressBar.setTextSize(12*density);
		else
		mProgressBar.setTextSize(14*density);
	}
}
