/*
 * Robolectric tests for the achievements and share screens. Each test starts from fresh settings.
 * The achievements helper stores an achievement and a distance string and then starts the screen,
 * which reads those values when it is created. The assertions cover the displayed name and rounded
 * distance, the number of badges in the grid, the progress bar's value and maximum, the badge
 * dialog, and the share buttons, which are expected to open the message dialog. The last test
 * rebuilds both screens as they would be in a new process.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivik.samsung.utils.EOTRSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 and 17: the achievements screen with its tiers, and the share-the-app screen. */
@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
	/**
	 * Bound to the fresh application from setUp; what is written here is what the started screen
	 * reads.
	 */
	private EOTRSettings settings;

	@Before
	public void setUp() throws Exception {
		settings = EOTRSettings.getInstance(TestApp.fresh());
	}

	/**
	 * The values are stored before the screen starts because the assertions read the views right
	 * after start.
	 */
	private Activity achievements(int achievement, String km) {
		settings.setUserAchievement(achievement);
		settings.setUserDistance(km);
		return TestApp.start(ResultScreensTest.intent(AchievementActivity.class));
	}

	/** Job 13: name, distance, earned badges, progress, the badge dialog and share. */
	@Test
	public void achievementsScreen() {
		settings.setUserName("Ann");
		Activity screen = achievements(20, "57.456");
		assertEquals("Ann", ((TextView) screen.findViewById(R.id.user_name_text_view)).getText().toString());
		// 57.456 is shown with two decimals, rounding to 57.46.
		assertEquals("57.46", ((TextView) screen.findViewById(R.id.distance_text_view)).getText().toString());
		GridView grid = screen.findViewById(R.id.gridView1);
		// An achievement of 20 gives two badges, the same as the {20, 0, 2, 200} row in the tier
		// table.
		assertEquals(2, grid.getCount());
		ProgressBar progress = screen.findViewById(R.id.distance_progres_bar);
		// The bar holds whole kilometres, so 57.456 becomes 57.
		assertEquals(57, progress.getProgress());
		// Clicking position 1, the second of the two badges, must open the 20 km badge dialog.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Amazing. 20km without distraction!",
				((TextView) dialog.findViewById(R.id.achievementText)).getText().toString());
		assertEquals(R.drawable.twentykm, shadowOf(((ImageView) dialog.findViewById(R.id.achievementImage))
				.getBackground()).getCreatedFromResId());
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
		screen.findViewById(R.id.achievement_share_button).performClick();
		// Sharing from this screen must put the sharemsg extra on the intent that opens the
		// message dialog.
		assertTrue(ResultScreensTest.opensMsgDialog(screen).getBooleanExtra("sharemsg", false));
	}

	/** Rule: the tier (stored achievement, else whole km driven) sets the badges and the progress goal. */
	@Test
	public void tiersAndProgressGoals() {
		// Each row is {stored achievement, whole km driven, badge count, progress maximum}. An
		// achievement of -1 means none is stored, so the km decide the tier: {-1, 57, 2, 200}
		// means 57 km reaches the 20 km tier, giving two badges and a goal of 200.
		int[][] cases = { { -1, 0, 0, 200 }, { -1, 57, 2, 200 }, { 1, 0, 1, 200 }, { 19, 0, 1, 200 },
				{ 20, 0, 2, 200 }, { 80, 0, 3, 200 }, { 199, 0, 3, 200 }, { 200, 0, 4, 1000 }, { 500, 0, 5, 1000 },
				{ 800, 0, 6, 1000 }, { 1000, 0, 7, 2000 }, { 1500, 0, 8, 2000 }, { 1999, 0, 8, 2000 },
				{ 2000, 0, 9, 3000 }, { 2500, 0, 10, 3000 }, { 3000, 0, 11, 3000 } };
		for (int[] c : cases) {
			// Appending .8 checks that the fraction is dropped rather than rounded: 57.8 must
			// still show as 57.
			Activity screen = achievements(c[0], c[1] + ".8");
			// Names the row in any failure message.
			String tier = c[0] + "/" + c[1];
			assertEquals(tier, c[2], ((GridView) screen.findViewById(R.id.gridView1)).getCount());
			ProgressBar progress = screen.findViewById(R.id.distance_progres_bar);
			assertEquals(tier, c[3], progress.getMax());
			// Progress is the whole km driven, except at an achievement of 3000 or more, where it
			// is expected to be pinned at 3000, the last tier's maximum.
			assertEquals(tier, c[0] >= 3000 ? 3000 : c[1], progress.getProgress());
		}
	}

	/** Job 17: the share-the-app screen's button asks for the message to post. */
	@Test
	public void shareTheApp() {
		Activity screen = TestApp.start(ResultScreensTest.intent(ShareActivity.class));
		screen.findViewById(R.id.share_layout_share_button).performClick();
		ResultScreensTest.opensMsgDialog(screen);
	}

	/** Rule: the achievements and share-the-app screens come back, and share, when rebuilt in a new process. */
	@Test
	public void rebuiltAfterProcessDeath() throws Exception {
		settings.setUserName("Ann");
		Activity screen = TestApp.restored(ResultScreensTest.intent(AchievementActivity.class));
		assertEquals("Ann", ((TextView) screen.findViewById(R.id.user_name_text_view)).getText().toString());
		screen.findViewById(R.id.achievement_share_button).performClick();
		ResultScreensTest.opensMsgDialog(screen);
		// The share screen is also rebuilt on its own and must still open the message dialog.
		Activity share = TestApp.restored(ResultScreensTest.intent(ShareActivity.class));
		share.findViewById(R.id.share_layout_share_button).performClick();
		ResultScreensTest.opensMsgDialog(share);
	}
}
