/*
 * Sets up the world every Robolectric test here runs in, and gives the steps for driving it.
 * Loading the class starts one CampaignServer for the whole JVM and points the app's base URL
 * property at it; fresh() then resets the app's process-wide statics and grants the manifest's
 * permissions. Activities and services are built with Robolectric from the intents the app itself
 * produced, and next() and nextServices() follow what the last action asked to start. idle()
 * drains the main looper and the serial AsyncTask queue so results are visible before a test
 * asserts. A test calls fresh() first, then start or launchFromLauncher, then next() or
 * nextServices() after each action that launches something.
 */
package com.welrivik.samsungdriving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import campaign.CampaignServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Runs the app as the device would: the campaign server replacement on 127.0.0.1 with the app's
 * base-URL setting pointed at it, the manifest's permissions granted, and each started activity
 * followed.
 */
public final class TestApp {
	/**
	 * One server serves every test in the JVM, so server-side state is shared; tests keep apart by
	 * giving each device its own id through deviceId or member.
	 */
	public static final CampaignServer SERVER;

	static {
		try {
			SERVER = CampaignServer.start(0, 2);
		} catch (Exception e) {
			// A failure here fails loading TestApp, so the first test errors with this and later
			// ones error with NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
		// Set in the static block so it is in place before any test reaches the app through
		// fresh(); post() builds its URLs with the same /eyesontheroad path.
		System.setProperty("eotr.base.url", "http://127.0.0.1:" + SERVER.getPort() + "/eyesontheroad");
	}

	private TestApp() {
	}

	/** A fresh app: the process-wide state that outlives a test is cleared, permissions granted. */
	public static Application fresh() throws Exception {
		// Nulls the singletons and held instances the app keeps in static fields, which would
		// otherwise carry the previous test's objects and contexts into this one. The fields are
		// private, hence reflection, and a renamed field makes getDeclaredField throw, which fails
		// setUp.
		setStatic("com.welrivik.samsung.utils.EOTRSettings", "appSettingSingleton", null);
		setStatic("com.welrivik.samsung.service.LocationUpdateService", "mLocationUpdateService", null);
		setStatic("com.welrivik.samsung.service.GooglePlayServicesForUserActivity", "mconnectionListener", null);
		setStatic("com.welrivik.samsungdriving.ActivateDeactivateActivity", "mActivity", null);
		setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
		// The shared stacks and the play-services flag are public statics, so they are reset
		// directly.
		com.welrivik.samsung.utils.WelrivikUtils.LOCATION_STACK.clear();
		com.welrivik.samsung.utils.WelrivikUtils.DEVICE_STATUS_STACK.clear();
		com.welrivik.samsung.utils.WelrivikUtils.PLAYSERVICERUNNING = false;
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, as if the user had accepted them all, so
		// runtime permission checks pass.
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		return app;
	}

	private static void setStatic(String className, String field, Object value) throws Exception {
		// Works only for static fields, since set is given no instance.
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The manifest's MAIN/LAUNCHER activity, started as the launcher does. */
	public static Activity launchFromLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the manifest's MAIN/LAUNCHER intent with its component filled in, which start
		// needs; it gives null when there is none, which start cannot handle.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			// The intent must name an explicit component; an implicit one has none and fails with
			// a NullPointerException here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start, post-create, resume and visible,
			// and idle(0) then runs whatever it posted.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the activity, then has the system rebuild it from its saved state in a new process,
	 * as after the app was killed in the background.
	 */
	public static Activity restored(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Bundle state = new Bundle();
		// The first instance saves into state and is torn down. fresh() then resets statics as a
		// new process would, while stored preferences and database files are left as they are. The
		// second instance receives the saved bundle through setup(state).
		Robolectric.buildActivity(type, intent).setup().saveInstanceState(state).pause().stop().destroy();
		fresh();
		Activity activity = Robolectric.buildActivity(type, intent).setup(state).get();
		idle(0);
		return activity;
	}

	/** Starts the activity that the app asked to start last, or null when it asked for none. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Draining matters: a request left behind would be returned by a later next() call and
		// open the wrong screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the shadow hands back the newest first: older ones are dropped
		}
		return intent == null ? null : start(intent);
	}

	/** Runs the main looper for the given time, then lets the AsyncTasks started so far finish. */
	public static void idle(long millis) {
		// Advances the clock by millis, running every main-looper task that falls due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		FutureTask<Void> done = new FutureTask<Void>(() -> {
		}, null);
		// The serial executor runs tasks one at a time in order, so this empty task finishes only
		// after every AsyncTask queued there before it. Tasks on another executor are not waited
		// for, and waiting longer than 20 s fails the test.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		try {
			done.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Runs what those tasks posted back to the main looper, such as onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and starts the service that the intent names, as the system does for startService. */
	public static Service startService(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			// Flags 0 and start id 1, as for the service's first start.
			Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			idle(0);
			return service;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the services that the app asked to start since the last call; returns the last one. */
	public static Service nextServices() {
		Service last = null;
		// Starts every pending request in order and returns null when there is none.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			last = startService(i);
		}
		return last;
	}

	/** Gives this device its own id, so that its state on the shared server starts empty. */
	public static String deviceId(String id) {
		// Returns the id so it can be used inside an expression, as member() does.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, id);
		return id;
	}

	/** A form POST straight to the campaign server replacement, as test setup; gives its reply. */
	public static String post(String php, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER.getPort()
				+ "/eyesontheroad/" + php).openConnection();
		// setDoOutput makes this a POST; getInputStream throws on an error status, which fails the
		// calling test.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Gives this device the id and makes it a member on the server. */
	public static String member(String id) throws Exception {
		// deviceId runs while the form is built, so the device already has this id when the member
		// is created; the @ of the email is sent as %40.
		post("createMember.php", "sName=Ann&sEmail=ann%40example.com&sDeviceId=" + deviceId(id));
		return id;
	}

	/** Slides home's driving-mode slider to the given position and lets go, as a finger does. */
	public static void slide(Activity home, int to) {
		SeekBar bar = home.findViewById(R.id.activate_deactivate_seek_bar);
		// The listener is driven by hand around setProgress, as a touch would: start tracking,
		// move, stop tracking. setProgress itself reports the change with fromUser false.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(to);
		listener.onStopTrackingTouch(bar);
		idle(0);
	}

	/** The texts of the TextViews (buttons included) on screen in the activity's window. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// getGlobalVisibleRect is false when none of the view lies within the visible window, so
		// off-screen text views are left out, as are empty ones. Texts are collected depth-first
		// in layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
