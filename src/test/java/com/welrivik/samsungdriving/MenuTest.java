/*
 * Tests the home screen's side menu and the about and FAQ screens under Robolectric, with setUp
 * giving each test a fresh app from TestApp.fresh(). fromMenu is the shared path: it starts home,
 * opens the menu, clicks one row, idles and hands back home. Callers then check that home is
 * finishing and read the started screen from the shadow application or from TestApp.next(). The
 * logout tests arrange the ringer, the volume and the location service first, because the asserted
 * outcome of logout changes with that state.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsung.utils.WelrivikUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 19, 20 and 21: the side menu, and the about and FAQ screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Set anew before every test; fromMenu and the shadow lookups build intents and read started
	 * activities through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
	}

	/**
	 * The menu button is clicked before the row, as a user would do. idle(0) runs work already
	 * queued on the main looper, so the row's start and finish have happened when the caller
	 * asserts. It returns home, not the opened screen.
	 */
	private Activity fromMenu(int row) {
		Activity home = TestApp.start(new Intent(app, ActivateDeactivateActivity.class));
		home.findViewById(R.id.menu_image_button).performClick();
		home.findViewById(row).performClick();
		TestApp.idle(0);
		return home;
	}

	/** Job 19: the menu button toggles the menu behind home; a row opens its screen in place of home. */
	@Test
	public void menuRowOpensScreen() {
		SamsungBaseActivity home = (SamsungBaseActivity) TestApp.start(new Intent(app, ActivateDeactivateActivity.class));
		View button = home.findViewById(R.id.menu_image_button);
		button.performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		button.performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		// A third click opens the menu again, so the settings row is clicked from an open menu.
		button.performClick();
		home.findViewById(R.id.settings).performClick();
		assertTrue(home.isFinishing());
		assertEquals(SamsungDrivingSettings.class, TestApp.next().getClass());
	}

	/** Job 19: each row starts its screen and finishes the current one; logout restores the phone, clears the logged-in flag and finishes. */
	@Test
	public void rowsAndLogout() {
		int[] rows = {R.id.home, R.id.about, R.id.achievement, R.id.settings, R.id.terms_and_condition, R.id.share, R.id.faq};
		Class<?>[] screens = {ActivateDeactivateActivity.class, AboutUsActivity.class, AchievementActivity.class,
				SamsungDrivingSettings.class, TermsAndCondition.class, ShareActivity.class, FaqActivity.class};
		// rows and screens are paired by index. Each pass starts a new home, and
		// getNextStartedActivity consumes the intent it reads, so the next pass sees only its own
		// start.
		for (int i = 0; i < rows.length; i++) {
			assertTrue(fromMenu(rows[i]).isFinishing());
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		EOTRSettings settings = EOTRSettings.getInstance(app);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring volume 5 is set before muting. With no location service running, the first logout
		// is expected to leave the ringer silent.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		WelrivikUtils.setCellPhoneOnSilent(app);
		settings.setUserLoggedIn(true);
		assertTrue(fromMenu(R.id.logout).isFinishing());
		assertFalse(settings.getUserLoggedIn());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// With LocationUpdateService started, logout is expected to start no activity and to bring
		// back the normal ringer and the ring volume of 5 set before muting.
		TestApp.startService(new Intent(app, LocationUpdateService.class));
		settings.setUserLoggedIn(true);
		assertTrue(fromMenu(R.id.logout).isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(settings.getUserLoggedIn());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	/** Rule: logout on a phone that driving mode never muted leaves its volume and ringer. */
	@Test
	public void logoutKeepsVolumesOfAPhoneNeverMuted() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode at ring volume 5 never goes through setCellPhoneOnSilent, so both are
		// expected to survive logout unchanged.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		TestApp.startService(new Intent(app, LocationUpdateService.class));
		fromMenu(R.id.logout);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	/** Job 20: about from the menu has 4 pages; "view merchants" on page 1 jumps to page 4, which shows its merchants line without the terms holder. */
	@Test
	public void aboutPager() {
		fromMenu(R.id.about);
		Activity about = TestApp.next();
		ViewPager pager = (ViewPager) about.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		about.findViewById(R.id.view_merchants).performClick();
		// The jump to page 4 scrolls over time. Idling 1000 ms and calling computeScroll settle
		// the pager before item 3, the zero-based index of page 4, is read.
		TestApp.idle(1000);
		pager.computeScroll();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, about.findViewById(R.id.tncHolder).getVisibility());
		assertEquals("Our partner merchants give the rewards you earn by driving safely.", TestApp.texts(about).get(0));
	}

	/** Rule: about comes back with its pages in the new pager when rebuilt in a new process. */
	@Test
	public void aboutRebuiltAfterProcessDeath() throws Exception {
		// restored rebuilds the activity as after process death; the jump is then checked straight
		// after the click, with no idling.
		Activity about = TestApp.restored(new Intent(app, AboutUsActivity.class));
		about.findViewById(R.id.view_merchants).performClick();
		assertEquals(3, ((ViewPager) about.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Job 21: FAQ from the menu shows the FAQ text. */
	@Test
	public void faqShowsText() {
		fromMenu(R.id.faq);
		assertTrue(TestApp.texts(TestApp.next()).get(0).startsWith("Frequently asked questions\n\nQ: What does the app do?"));
	}
}
