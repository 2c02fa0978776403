/*
 * Opens each result screen directly with the extras that pick its content, then checks what it
 * shows and where its buttons lead. The static helpers are shared. intent builds a new-task intent
 * on the application. opensMsgDialog checks and returns the message dialog started for a result.
 * proceedsToAchievements checks the path onward to achievements. shareDistancePostsMessage chains
 * them: the dialog's result is fed back to the distance screen, and the post it makes is read from
 * the SimpleFacebook log tag.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivik.samsung.utils.EOTRSettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9, 10, 12 and 18: the distance, badge, reward and no-reward screens and posting. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
	}

	static Intent intent(Class<?> type) {
		// FLAG_ACTIVITY_NEW_TASK is set because the intent is built on the application context,
		// which has no task of its own.
		return new Intent(RuntimeEnvironment.getApplication(), type).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	static Intent opensMsgDialog(Activity activity) {
		// Every screen that shares must start the dialog for a result with request code 333.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MSGInputDialog.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(333, started.requestCode);
		// The same start is also recorded as a plain started activity. Consuming it keeps later
		// checks of the next started activity from seeing the dialog.
		shadowOf(activity).getNextStartedActivity();
		return started.intent;
	}

	static void proceedsToAchievements(Activity activity) {
		activity.findViewById(R.id.proceed_without_sharing_layout).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(AchievementActivity.class, TestApp.next().getClass());
	}

	/**
	 * Starts a new distance screen for the given metres and returns the text it shows.
	 */
	private static String distanceShown(float metres) {
		Activity screen = TestApp.start(intent(DistanceCoveredActivity.class).putExtra("distance", metres));
		return ((TextView) screen.findViewById(R.id.distance_covered_text)).getText().toString();
	}

	/** Job 8: the distance screen shows the km, its share opens the message dialog, proceed goes on. */
	@Test
	public void distanceScreen() {
		Activity screen = TestApp.start(intent(DistanceCoveredActivity.class).putExtra("distance", 1570f));
		// 1570 m is 1.57 km, shown as 1.5 rather than 1.6, so the value is cut rather than
		// rounded.
		assertEquals("1.5KM", ((TextView) screen.findViewById(R.id.distance_covered_text)).getText().toString());
		screen.findViewById(R.id.distance_covered_shared_button).performClick();
		opensMsgDialog(screen);
		proceedsToAchievements(screen);
	}

	/** Rule: the distance is shown in km truncated to one decimal, under 100 m as 0. */
	@Test
	public void distanceIsTruncatedToOneDecimal() {
		// 99 m is 0.099 km and shows as 0 with no decimal. 1999 m cuts to 1.9, 1300 m keeps 1.3,
		// and 12345 m, which is 12.345 km, cuts to 12.3.
		assertEquals("0KM", distanceShown(99f));
		assertEquals("0.1KM", distanceShown(150f));
		assertEquals("1.9KM", distanceShown(1999f));
		assertEquals("1.3KM", distanceShown(1300f));
		assertEquals("12.3KM", distanceShown(12345f));
	}

	/** Job 9: each badge shows its image and text; share opens the message dialog, proceed goes on. */
	@Test
	public void badgeScreen() {
		// badges, images and texts are parallel arrays indexed together. Each badge value goes in
		// as showbadge, and only the start of each text is matched.
		int[] badges = { 1, 20, 80, 200, 500, 800, 1000, 1500, 2000, 2500, 3000 };
		int[] images = { R.drawable.firstusage_big, R.drawable.twentykm_big, R.drawable.eightykm_big,
				R.drawable.twohundredkm_big, R.drawable.fivehundredkm_big, R.drawable.eighthundredkm_big,
				R.drawable.onethousandkm_big, R.drawable.fifteenhundredkm_big, R.drawable.twothousandkm_big,
				R.drawable.twentyfivehundredkm_big, R.drawable.threethousandkm_big };
		String[] texts = { "Good job.", "Amazing. 20km", "Keep going.", "Now that distractions", "It’s tough",
				"Thumbs up", "You’ve made the 1,000km", "Woot! 1,500km", "2,000km!", "Distractions? Phone?",
				"Great job for keeping pedestrians" };
		Activity screen = null;
		for (int i = 0; i < badges.length; i++) {
			screen = TestApp.start(intent(CongratulationActivity.class).putExtra("showbadge", badges[i]));
			ImageView image = screen.findViewById(R.id.badgeImage);
			// getCreatedFromResId gives the drawable resource behind the background, so the test
			// checks for the expected image and not merely for some image.
			assertEquals(images[i], shadowOf(image.getBackground()).getCreatedFromResId());
			assertTrue(((TextView) screen.findViewById(R.id.congratulation_tv)).getText().toString()
					.startsWith(texts[i]));
		}
		// Share and proceed are checked once, on the last screen the loop started.
		screen.findViewById(R.id.congratulation_fb_share).performClick();
		opensMsgDialog(screen);
		proceedsToAchievements(screen);
	}

	/** Job 10: a layout per reward value; REDEEM opens the details form, else SHARE; proceed goes on. */
	@Test
	public void rewardScreen() {
		// Each reward value is started as REDEEM to check that it shows its own km line together
		// with the redeem button.
		for (int reward : new int[] { 200, 1000, 2000, 3000 }) {
			Activity screen = TestApp.start(intent(RewardCongratsActivity.class).putExtra("reward_value", reward)
					.putExtra("type", "REDEEM"));
			assertTrue(TestApp.texts(screen).contains("You earned the " + reward + " km reward."));
			assertTrue(TestApp.texts(screen).containsAll(Arrays.asList("CONGRATULATIONS!", "REDEEM")));
		}
		Activity redeem = TestApp.start(intent(RewardCongratsActivity.class).putExtra("reward_value", 1000)
				.putExtra("type", "REDEEM"));
		// With type REDEEM the button finishes the screen and passes reward_value 1000 on to the
		// details form.
		redeem.findViewById(R.id.com_logo_share_button).performClick();
		assertTrue(redeem.isFinishing());
		Activity form = TestApp.next();
		assertEquals(GetUserDetailsActivity.class, form.getClass());
		assertEquals(1000, form.getIntent().getIntExtra("reward_value", 0));

		// A type other than REDEEM, here empty, gives the successful layout. Its button shares
		// instead and leaves the screen open.
		Activity shared = TestApp.start(intent(RewardCongratsActivity.class).putExtra("reward_value", 200)
				.putExtra("type", ""));
		assertTrue(TestApp.texts(shared).containsAll(Arrays.asList("SUCCESSFUL!", "SHARE",
				"Please check your email for redemption details")));
		shared.findViewById(R.id.com_logo_share_button).performClick();
		assertFalse(shared.isFinishing());
		opensMsgDialog(shared);
		proceedsToAchievements(shared);
	}

	/** Rule: the badge and reward screens come back, and share, when rebuilt in a new process. */
	@Test
	public void badgeAndRewardRebuiltAfterProcessDeath() throws Exception {
		// restored rebuilds each screen as after process death, so the extras alone must still
		// drive the layout and the share button.
		Activity badge = TestApp.restored(intent(CongratulationActivity.class).putExtra("showbadge", 20));
		assertTrue(TestApp.texts(badge).contains("Amazing. 20km without distraction!"));
		badge.findViewById(R.id.congratulation_fb_share).performClick();
		opensMsgDialog(badge);
		Activity reward = TestApp.restored(intent(RewardCongratsActivity.class).putExtra("reward_value", 200)
				.putExtra("type", ""));
		assertTrue(TestApp.texts(reward).containsAll(Arrays.asList("SUCCESSFUL!", "SHARE")));
		reward.findViewById(R.id.com_logo_share_button).performClick();
		opensMsgDialog(reward);
	}

	/** Job 12: the no-reward screen shows its text and ignores Back. */
	@Test
	public void noRewardScreen() {
		Activity screen = TestApp.start(intent(NoRewardActivity.class).putExtra("type", 1));
		assertTrue(TestApp.texts(screen).get(0).startsWith("Sorry, no reward this time."));
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
	}

	/** Job 18: the typed message and the screen's text are posted and the screen says so. */
	@Test
	public void shareDistancePostsMessage() {
		EOTRSettings.getInstance(RuntimeEnvironment.getApplication()).setUserName("Ann");
		Activity screen = TestApp.start(intent(DistanceCoveredActivity.class).putExtra("distance", 1570f));
		screen.findViewById(R.id.distance_covered_shared_button).performClick();
		Intent dialogIntent = opensMsgDialog(screen);
		Activity dialog = TestApp.start(dialogIntent);
		((TextView) dialog.findViewById(R.id.custom_text_messages)).setText("  Safe trip  ");
		dialog.findViewById(R.id.ok_button).performClick();
		assertTrue(dialog.isFinishing());
		// Robolectric does not deliver the result between two screens that the test started
		// itself, so the dialog's result code and intent are handed back by hand. idle(0) then
		// lets the post run.
		shadowOf(screen).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		TestApp.idle(0);
		// The first entry under the SimpleFacebook tag holds the posted message, the app name and
		// the screen's text with the stored user name.
		String post = ShadowLog.getLogsForTag("SimpleFacebook").get(0).msg;
		assertTrue(post, post.startsWith("publish: message=Safe trip name=Eyes On The Road"));
		assertTrue(post, post.contains("Ann just completed 1.5KM of safe driving"));
		assertEquals("Published successfully.", ShadowToast.getTextOfLatestToast());
	}
}
