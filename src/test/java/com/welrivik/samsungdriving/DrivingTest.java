/*
 * Robolectric tests that feed the location service simulated GPS fixes. They check the driving
 * state kept in the default shared preferences, the activity started when a drive ends, and what
 * the server records. fix moves the shared latitude and advances a shared clock by six seconds, so
 * the size of each latitude step sets the apparent speed. started takes the next queued activity
 * start and discards the rest. activate and drive build on these helpers to switch driving mode on
 * by hand and then end it after a chosen distance.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.welrivik.samsung.service.ActivityRecognizerIntentService;
import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsung.utils.WelrivikUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: driving detection from location fixes, the drive's end and the screen the server's reply calls for. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Fix times start at the current wall-clock time and advance by 6 s per fix.
	 */
	private long time = System.currentTimeMillis();
	/**
	 * lat is the latitude of the latest fix; start is where a measured drive begins.
	 */
	private double lat = 1, start;
	/**
	 * Location.distanceBetween writes the distance in metres into element 0 of this array.
	 */
	private final float[] metres = new float[1];

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Job 5: from the app's start, the fixes warm up, the slider's activation reopens home full screen, and the drive's end posts its distance and shows the first-use badge. */
	@Test
	public void driveFromHomeEndsOnTheServersScreen() throws Exception {
		TestApp.member("drive-flow");
		EOTRSettings.getInstance(app).setFirstRun(true);
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		Activity home = TestApp.start(started());
		TestApp.nextServices();
		// Sends a recognition result to the pending intent the app registered. With
		// FLAG_NO_CREATE, getService returns null when none exists, so the test fails if the app
		// never registered one.
		PendingIntent.getService(app, 0, new Intent(app, ActivityRecognizerIntentService.class), PendingIntent.FLAG_NO_CREATE)
				.send(app, 0, new ActivityRecognitionResult(Arrays.asList(new DetectedActivity(DetectedActivity.STILL, 40),
						new DetectedActivity(DetectedActivity.IN_VEHICLE, 90))).putInto(new Intent()));
		// The service started by that send is run by hand here, so its handler processes the
		// result.
		Robolectric.buildIntentService(ActivityRecognizerIntentService.class, shadowOf(app).getNextStartedService())
				.create().handleIntent();
		// In-vehicle at confidence 90 must be what is recorded, rather than still at 40.
		assertEquals(DetectedActivity.IN_VEHICLE, WelrivikUtils.DEVICE_STATUS_STACK.get(0).getUserActivityType());
		Dialog firstRun = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 3; i++) {
			// Steps of 0.0002 degrees, about 22 m every 6 s, read as slow movement.
			fix(lat + 0.0002);
		}
		assertTrue(prefs.getBoolean("FIRST_LOCATION", false));
		// This fix marks where the measured drive starts; the first-run dialog must still be
		// showing.
		fix(start = lat + 0.0002);
		assertTrue(firstRun.isShowing());
		fix(lat + 0.0002);
		// After the next fix the first-run flag is set and the dialog must be closed.
		assertTrue(prefs.getBoolean("FIRST_10_LOCATION", false));
		assertFalse(firstRun.isShowing());
		TestApp.slide(home, 80);
		fix(lat - 0.0002);
		assertTrue(prefs.getBoolean("IS_USERDRIVING", false));
		Activity driving = TestApp.start(started());
		// A source extra of 0 together with the full-screen flag identify home reopened in driving
		// mode.
		assertEquals(0, driving.getIntent().getIntExtra("source", -1));
		assertTrue((driving.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// A jump of 0.09 degrees, about 10 km, is the distance covered before the slider ends the
		// drive.
		fix(lat + 0.09);
		TestApp.slide(driving, 10);
		fix(lat + 0.0002);
		assertFalse(prefs.getBoolean("IS_USERDRIVING", false));
		Activity screen = TestApp.start(started());
		assertEquals(CongratulationActivity.class, screen.getClass());
		assertEquals(1, screen.getIntent().getIntExtra("showbadge", 0));
		// The server must store the distance in km: the metres from start to the last fix divided
		// by 1000.
		Location.distanceBetween(start, 10, lat, 10, metres);
		String reply = TestApp.post("checkDeviceId.php", "sDeviceId=drive-flow");
		// The regex pulls the text between the iDistance tags out of the reply.
		assertEquals(metres[0] / 1000, Float.parseFloat(reply.replaceAll(".*<iDistance>(.*)</iDistance>.*", "$1")), 0.001);
	}

	/** Rules: fast fixes alone never start driving mode; a manual activation does; while driving, slow fixes end the drive only at the 15th one-minute tick of idling. */
	@Test
	public void slowFixesEndTheDriveOnlyAfterFifteenMinutes() throws Exception {
		TestApp.deviceId("drive-idle");
		startService();
		// Twelve fixes about 1 km apart at 6 s intervals, roughly 600 km/h, must not start driving
		// mode on their own.
		for (int i = 0; i < 12; i++) {
			fix(lat + 0.009);
		}
		assertFalse(prefs.getBoolean("IS_USERDRIVING", false));
		assertNull(started());
		activate();
		assertTrue(prefs.getBoolean("IS_USERDRIVING", false));
		started();
		// Each loop pass is one tick. Two slow fixes raise the wait counter only once, and
		// TIMETRACKER is then moved back 60 s so that the next pass counts as a new minute.
		// Driving stays on until the 15th tick.
		for (int i = 1; i <= 15; i++) {
			fix(lat + 0.0002);
			assertEquals(i, prefs.getInt("WAITCOUNTER", 0));
			assertEquals(i < 15, prefs.getBoolean("IS_USERDRIVING", false));
			fix(lat + 0.0002);
			assertEquals(i, prefs.getInt("WAITCOUNTER", 0));
			prefs.edit().putLong("TIMETRACKER", prefs.getLong("TIMETRACKER", 0) - 60000).commit();
		}
		// Ending the drive by idling opens the distance screen.
		assertEquals(DistanceCoveredActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Rule: the server's reply picks the screen: badge, distance, reward, no reward once the checkpoint's stock is out; offline, the distance directly. */
	@Test
	public void theReplyPicksTheNextScreen() throws Exception {
		TestApp.member("drive-map-a");
		startService();
		// 0.009 degrees of latitude is about 1 km, so drive(21) covers about 21 km and earns the
		// 20 km badge.
		Intent badge = drive(21);
		assertEquals(CongratulationActivity.class.getName(), badge.getComponent().getClassName());
		assertEquals(20, badge.getIntExtra("showbadge", 0));
		// About 2 km earns nothing new, so the distance screen must carry the metres that drive
		// measured.
		Intent distance = drive(2);
		assertEquals(DistanceCoveredActivity.class.getName(), distance.getComponent().getClassName());
		assertEquals(metres[0], distance.getFloatExtra("distance", 0), 0.01);
		Intent reward = drive(1100);
		assertEquals(RewardCongratsActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals(1000, reward.getIntExtra("reward_value", 0));
		assertEquals("REDEEM", reward.getStringExtra("type"));
		// Registers throwaway members that each report 1000 km, each winner then posting sTNC=Y,
		// until a reply no longer contains WINNER and the checkpoint's stock is used up.
		for (int i = 0; ; i++) {
			String id = "&sDeviceId=drive-stock" + i;
			TestApp.post("createMember.php", "sName=Bo&sEmail=b@c.d" + id);
			if (!TestApp.post("updatedistance.php", "iDistance=1000" + id).contains("WINNER")) {
				break;
			}
			TestApp.post("updatedetail.php", "sTNC=Y" + id);
		}
		TestApp.member("drive-map-b");
		// A fresh member's reward-sized drive now has to get the no-reward screen.
		Intent noReward = drive(1100);
		assertEquals(NoRewardActivity.class.getName(), noReward.getComponent().getClassName());
		assertEquals(1, noReward.getIntExtra("type", 0));
		// With no active network, the distance screen must open directly with the measured metres.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent offline = drive(1);
		assertEquals(DistanceCoveredActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals(metres[0], offline.getFloatExtra("distance", 0), 0.01);
	}

	/** Rule: a second start, as each launch of the app gives, processes each fix once; once the system stops the services, no fix, timeout or restart follows. */
	@Test
	public void oneListenerPerStartAndNoneAfterStop() throws Exception {
		Service updates = TestApp.startService(new Intent(app, LocationUpdateService.class));
		Service location = TestApp.nextServices();
		// A second onStartCommand, like the one a second launch delivers. A FIRST_TEST count of 1
		// after one fix shows that the fix was processed only once.
		updates.onStartCommand(new Intent(app, LocationUpdateService.class), 0, 2);
		fix(lat);
		assertEquals(1, prefs.getInt("FIRST_TEST", 0));
		location.onDestroy();
		updates.onDestroy();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Once both services are destroyed, no location listener may remain registered.
		assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("googleplay.location.received").putExtra("LOCATION", new Location(LocationManager.GPS_PROVIDER)));
		// Eleven minutes of idle time must bring no processed fix and no restarted service, even
		// with a late location broadcast waiting.
		TestApp.idle(11 * 60 * 1000);
		assertEquals(1, prefs.getInt("FIRST_TEST", 0));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Logs the user in first, then five slow fixes warm the service up.
	 */
	private void startService() {
		EOTRSettings.getInstance(app).setUserLoggedIn(true);
		TestApp.startService(new Intent(app, LocationUpdateService.class));
		TestApp.nextServices();
		for (int i = 0; i < 5; i++) {
			fix(lat + 0.0002);
		}
	}

	/**
	 * Ten fixes alternating between start and 0.0002 degrees north keep the device near start.
	 * MANUAL 100 then switches driving on, and a fix at start lets the service act on it.
	 */
	private void activate() {
		start = lat + 0.0002;
		for (int i = 0; i < 10; i++) {
			fix(start + i % 2 * 0.0002);
		}
		manual(100);
		fix(start);
	}

	/**
	 * Activates, switches driving off by hand with MANUAL 0, then one fix km × 0.009 degrees north
	 * ends the drive. The metres from start to that fix are kept in the array for the caller.
	 */
	private Intent drive(double km) {
		activate();
		manual(0);
		fix(start + km * 0.009);
		Location.distanceBetween(start, 10, lat, 10, metres);
		return started();
	}

	private void fix(double at) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Storing the fix in lat lets later steps offset from the latest position.
		l.setLatitude(lat = at);
		l.setLongitude(10);
		l.setTime(time += 6000);
		// Elapsed-realtime nanoseconds mirror the wall time, so both clocks advance by 6 s per
		// fix.
		l.setElapsedRealtimeNanos(time * 1000000);
		l.setAccuracy(5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		TestApp.idle(0);
	}

	/**
	 * Sends the same manual-mode broadcast the home slider sends, with 100 for on and 0 for off.
	 */
	private void manual(int mode) {
		app.sendBroadcast(new Intent("googleplay.drivemode.manual").putExtra("MANUAL", mode));
		TestApp.idle(0);
	}

	/**
	 * Keeps only the next queued start and drains the rest, so a later call sees only newer
	 * starts.
	 */
	private Intent started() {
		Intent last = shadowOf(app).getNextStartedActivity();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return last;
	}
}
