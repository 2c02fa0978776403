/*
 * Robolectric tests for the home screen's slider, which switches driving mode by hand. Switching
 * on is expected to broadcast googleplay.drivemode.manual with MANUAL 100, silence the ringer,
 * zero the ring and music volumes and post notification 1. Switching off is expected to send
 * MANUAL 0 and restore the earlier volumes. lastManual reads the newest broadcast, and
 * notification reads the title of notification 1.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrivik.samsung.utils.EOTRSettings;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the home screen's manual driving mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
	}

	/** Job 4: home shows operator, date and clock; the slider switches driving mode on (broadcast, silenced phone, notification) and off (volumes restored); the emergency row dials. */
	@Test
	public void sliderSwitchesDrivingModeByHand() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Non-zero volumes are set first so that restoring them can be told apart from the muted
		// zeros.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Welrivik Tel");
		EOTRSettings.getInstance(app).setFirstRun(true);
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		Activity home = TestApp.next();
		TestApp.nextServices();
		List<String> texts = TestApp.texts(home);
		assertTrue(texts.contains("Welrivik Tel"));
		// The date must appear as the weekday name, the month name and the day of the month
		// without a leading zero.
		assertTrue(texts.contains(String.format("%tA, %<tB %<te", new Date())));
		// The clock text must start with hours, a colon and two-digit minutes; anything may
		// follow, such as an AM/PM marker.
		assertTrue(((TextView) home.findViewById(R.id.digital_clock)).getText().toString().matches("\\d+:\\d\\d.*"));
		TestApp.slide(home, 80);
		assertEquals(100, lastManual());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// The sum is 0 only when both streams are muted.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING) + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Activated", notification());
		assertTrue(TestApp.texts(home).contains("Phone mode: Drive Safe"));
		home.findViewById(R.id.emergency_call_layout).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		// Sliding back to 20 switches driving mode off.
		TestApp.slide(home, 20);
		assertEquals(0, lastManual());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// The volumes saved before muting, 5 and 7, must come back.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Deactivated", notification());
	}

	/** Rule: a slide released short of halfway snaps back and sends nothing, from either end. */
	@Test
	public void shortSlidesSnapBack() {
		Activity home = TestApp.start(new Intent(app, ActivateDeactivateActivity.class));
		SeekBar bar = home.findViewById(R.id.activate_deactivate_seek_bar);
		// 40 is short of halfway from 0, so the bar snaps back to 0 and nothing is broadcast.
		TestApp.slide(home, 40);
		assertEquals(0, bar.getProgress());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		// The first slide to 60 switches on. The second, started from the active end, is short of
		// halfway back, so the bar returns to 100 and only one broadcast exists.
		TestApp.slide(home, 60);
		TestApp.slide(home, 60);
		assertEquals(100, bar.getProgress());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	/** Rule: the first-run dialog shows on home until the first ten fixes are in. */
	@Test
	public void firstRunDialogUntilTenFixes() {
		TestApp.start(new Intent(app, ActivateDeactivateActivity.class));
		Dialog firstRun = ShadowDialog.getLatestDialog();
		assertTrue(firstRun.isShowing());
		// Once this flag is set, a new home shows no new dialog, and the latest dialog must still
		// be the earlier one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_10_LOCATION", true).commit();
		TestApp.start(new Intent(app, ActivateDeactivateActivity.class));
		assertSame(firstRun, ShadowDialog.getLatestDialog());
	}

	/** Rule: home comes back and its slider activates when rebuilt in a new process. */
	@Test
	public void homeRebuiltAfterProcessDeath() throws Exception {
		Activity home = TestApp.restored(new Intent(app, ActivateDeactivateActivity.class));
		TestApp.slide(home, 80);
		assertEquals(100, lastManual());
	}

	private int lastManual() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast counts, and it must carry the manual-mode action.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("googleplay.drivemode.manual", last.getAction());
		return last.getIntExtra("MANUAL", -1);
	}

	private String notification() {
		// The activation status is expected under notification id 1.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return shown.extras.getString(Notification.EXTRA_TITLE);
	}
}
