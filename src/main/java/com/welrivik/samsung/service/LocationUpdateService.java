/*
 * Runs as a foreground service that turns location fixes into a driving or non-driving decision
 * and switches the phone between a call-blocking mode and normal mode. Fixes arrive by local
 * broadcast and go to updatePlaces, which keeps a short window of recent fixes in the shared
 * WelrivikUtils.LOCATION_STACK. checkDrivingStatus turns that window into a status, with help from
 * the activity-recognition entries in DEVICE_STATUS_STACK. Trip start and idle points, the wait
 * counter and flags live in the default SharedPreferences, so every step reads and commits through
 * prefs and editor. Ending a trip uploads the straight-line distance and then chooses a reward,
 * badge or distance screen from the server's reply.
 */
package com.welrivik.samsung.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.welrivik.samsung.database.SamsungDatabase;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.DeviceStatus;
import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsungdriving.ActivateDeactivateActivity;
import com.welrivik.samsungdriving.CongratulationActivity;
import com.welrivik.samsungdriving.DistanceCoveredActivity;
import com.welrivik.samsungdriving.NoRewardActivity;
import com.welrivik.samsungdriving.RewardCongratsActivity;
import com.google.android.gms.location.DetectedActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.XML;

@SuppressLint("NewApi")
public class LocationUpdateService extends Service
{
	private static final String TAG = "LocationUpdateService";
	/**
	 * Static handle to the live service, set in onCreate, so other classes can reach it through
	 * getInstance; it is null until the service has been created.
	 */
	private static LocationUpdateService mLocationUpdateService;
	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Pending manual request from mManualActivationDeactivation: 100 forces driving and 0 forces
	 * non-driving on the next checkDrivingStatus run, which then resets it to -1 so each request
	 * is used once.
	 */
	private int activationMode = -1;

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private SimpleDateFormat mDateFormat;
	private TelephonyManager mTelephonyManager;
	/**
	 * Numbers that have already had an auto-reply SMS; the whole map is emptied 40 seconds after
	 * each send, so one number gets at most one reply in that window.
	 */
	private HashMap<String, Boolean> smsmap;
	private SamsungPhoneStateListener mPhoneStateListener = null;
	private BroadcastReceiver mLocationReceiver;

	/**
	 * Shared by the periodic Google Play check and the delayed SMS-map clear; it is created in
	 * onStartCommand.
	 */
	private Handler handler = null;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	Intent googlePlayIntent;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// register reference
		mLocationUpdateService = LocationUpdateService.this;
		// initialize date formate
		try
		{
			// The default date-time instance is cast to SimpleDateFormat so a fixed pattern can be
			// applied to it below.
			mDateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mDateFormat.applyPattern(DATE_FORMAT_PATTERN);
		mDateFormat.applyLocalizedPattern(mDateFormat.toLocalizedPattern());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		smsmap = new HashMap<String, Boolean>();

		// Every creation clears the trip start and idle points, the driving flag, the
		// first-location counter and the idle wait counters, so a restarted service never resumes
		// an old trip. FIRST_10_LOCATION is not reset here, so the first-fill step runs only once.
		editor.putString(WelrivikUtils.ABOVE20_AT_TIME, "").putString(WelrivikUtils.ABOVE20_AT_LAT, "").putString(WelrivikUtils.ABOVE20_AT_LONG, "").putString(WelrivikUtils.IDLE_AT_TIME, "").putString(WelrivikUtils.IDLE_AT_LAT, "").putString(WelrivikUtils.IDLE_AT_LONG, "").putBoolean(WelrivikUtils.IS_USERDRIVING, false).putBoolean(WelrivikUtils.FIRST_LOCATION, false).putInt(WelrivikUtils.FIRST_TEST, 0).putInt(WelrivikUtils.WAITCOUNTER, 0).putLong(WelrivikUtils.TIMETRACKER, 0);
		editor.commit();

		googlePlayIntent = new Intent(this, GooglePlayLocationService.class);

		Notification note = new Notification();
		Intent i = new Intent(this, LocationUpdateService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

		// The notification is marked FLAG_NO_CLEAR and passed to startForeground below, which
		// keeps the service in the foreground with notification id 1337.
		note.setLatestEventInfo(this, "Simulation", "Simulated notification for geo fencer started", pi);
		note.flags |= Notification.FLAG_NO_CLEAR;

		// One listener instance is kept for the service's life, so putPhoneInBlockMode and
		// putPhoneInNormalMode attach and detach the same object.
		if (mPhoneStateListener == null)
			mPhoneStateListener = new SamsungPhoneStateListener(LocationUpdateService.this);
		startForeground(1337, note);
		super.onCreate();
	}

	/**
	 * Returns the instance registered in onCreate, or null if the service has not been created.
	 */
	public static LocationUpdateService getInstance()
	{
		return mLocationUpdateService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//Initialize Play Services connections for user activity
		GooglePlayServicesForUserActivity.initConnection(LocationUpdateService.this, true);

		// register listener; the receiver and timer chain of an earlier start are released, so each
		// location is processed once and one chain runs
		releaseLocationListeners();
		// Each broadcast under WelrivikUtils.LOCATION_RECEIVED may carry a Location in the
		// "LOCATION" extra; intents without it are ignored, and valid fixes go to updatePlaces.
		mLocationReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Location location = null;
				if (intent.getExtras() != null && intent.hasExtra("LOCATION"))
					if (intent.getExtras().get("LOCATION") != null)
						location = (Location) intent.getExtras().get("LOCATION");
				if (location != null)
				{
					// call for process location
					updatePlaces(location);
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocationReceiver, new IntentFilter(WelrivikUtils.LOCATION_RECEIVED));

		// register listener
		registerReceiver(mManualActivationDeactivation, new IntentFilter(WelrivikUtils.MANUAL_ACTIVATION));
		if (WelrivikUtils.isGooglePlayServicesAvailable(this))
			startGooglePlayServiceForLocation();

		handler = new Handler();
		// Starts the ten-minute (600000 ms) check chain; START_NOT_STICKY means the system does
		// not recreate the service by itself after killing it.
		handler.postDelayed(googlePlayServiceCheck, 10 * 60 * 1000);
		return Service.START_NOT_STICKY;

	}
	
	/**
	 * Every ten minutes, restarts the Google Play location service if Play Services is available
	 * and WelrivikUtils.PLAYSERVICERUNNING reports it stopped, then schedules itself again. This
	 * keeps the chain going until releaseLocationListeners removes it.
	 */
	Runnable googlePlayServiceCheck = new Runnable()
	{
		public void run()
		{
			Log.e(TAG, "Runnable");
			if (handler == null)
				handler = new Handler();
			if (WelrivikUtils.isGooglePlayServicesAvailable(LocationUpdateService.this) && !WelrivikUtils.PLAYSERVICERUNNING)
			startGooglePlayServiceForLocation();
			handler.postDelayed(googlePlayServiceCheck, 10 * 60 * 1000);
		}
	};
	
	/**
	 * When the running flag is false, the service is stopped first and then started, so it always
	 * gets a fresh start; any failure of the stop is ignored.
	 */
	public void startGooglePlayServiceForLocation()
	{
		if (!WelrivikUtils.PLAYSERVICERUNNING)
		{
			try
			{
				stopService(googlePlayIntent);
			}
			catch (Exception e)
			{
			}
			startService(googlePlayIntent);
		}
	}

	/**
	 * receiver for acceptng manual driving mode activation/deactivation request
	 */
	BroadcastReceiver mManualActivationDeactivation = new BroadcastReceiver()
	{
		// A broadcast carrying the MANUAL extra resets the idle wait counter and timer, then
		// stores the requested mode, -1 when the extra has no int, for the next checkDrivingStatus
		// run.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras() != null && intent.hasExtra(WelrivikUtils.MANUAL))
			{
				editor.putInt(WelrivikUtils.WAITCOUNTER, 0).putLong(WelrivikUtils.TIMETRACKER, 0);
				editor.commit();
				activationMode = intent.getIntExtra(WelrivikUtils.MANUAL, -1);
			}
		}
	};

	@Override
	public void onDestroy()
	{
		Log.e(TAG, "onDestroy");
		// The listeners are released first; the phone-mode reset and the unregister then share one
		// try block, so an exception from the first skips the second.
		releaseLocationListeners();
		try
		{
			putPhoneInNormalMode(LocationUpdateService.this);
			unregisterReceiver(mManualActivationDeactivation);
		}
		catch (Exception e)
		{
		}
		Log.e(TAG, "onDestroy");
		super.onDestroy();

	}

	/**
	 * Unregisters the location receiver and removes the periodic Google Play check.
	 */
	private void releaseLocationListeners()
	{
		if (handler != null)
			handler.removeCallbacks(googlePlayServiceCheck);
		if (mLocationReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationReceiver);
	}

	/**
	 * process when location changed
	 * 
	 * @param location
	 */
	protected synchronized void updatePlaces(final Location location)
	{
		if (location != null)
		{
			// push location to list and process it if list size is above 10
			if (prefs.getBoolean(WelrivikUtils.FIRST_LOCATION, false) == false)
			{
				editor.putInt(WelrivikUtils.FIRST_TEST, prefs.getInt(WelrivikUtils.FIRST_TEST, 0) + 1);
				if (prefs.getInt(WelrivikUtils.FIRST_TEST, 0) > 1)
					editor.putBoolean(WelrivikUtils.FIRST_LOCATION, true);
				editor.commit();
			}
			else
			{
				// Until the first full window is reached, each fix is stored six times; if the
				// stack starts empty, two fixes give 12 entries and pass the over-10 threshold at
				// once.
				if (prefs.getBoolean(WelrivikUtils.FIRST_10_LOCATION, false) == false)
				{
					WelrivikUtils.LOCATION_STACK.add(location);
					WelrivikUtils.LOCATION_STACK.add(location);
					WelrivikUtils.LOCATION_STACK.add(location);
					WelrivikUtils.LOCATION_STACK.add(location);
					WelrivikUtils.LOCATION_STACK.add(location);
				}
				WelrivikUtils.LOCATION_STACK.add(location);
				// Orders the activity entries with DeviceStatus.Comparators.CONFIDENCE before any
				// check or trim, so the trim loop further down drops whatever this ordering puts
				// first.
				Collections.sort(WelrivikUtils.DEVICE_STATUS_STACK, DeviceStatus.Comparators.CONFIDENCE);
				if (WelrivikUtils.LOCATION_STACK.size() > 10)
				{
					if (EOTRSettings.getInstance(LocationUpdateService.this).getUserLoggedIn())
					{
						// While a trip is recorded, only the end of the trip is handled here.
						// Otherwise checkDrivingStatus is still called for its side effects, such
						// as consuming a manual activation and recording the trip start.
						if (isUserAlreadyDirving(LocationUpdateService.this))
						{
							switch (checkDrivingStatus())
							{
								// NOT_DRIVING with a recorded start comes only from a manual
								// deactivation (activationMode 0), because otherwise
								// checkDrivingStatus turns an idle status into IDLE_WAITING or
								// WAITED_ENOUGH. So a manual stop ends the trip at once, and an
								// automatic stop ends it after the fifteen-minute wait.
								case WelrivikUtils.NOT_DRIVING:
								case WelrivikUtils.WAITED_ENOUGH:
									if (prefs.getString(WelrivikUtils.ABOVE20_AT_TIME, "").length() > 0)
									{
										// The newest fix in the stack becomes the idle point,
										// stored as strings like the start point so both can be
										// parsed back the same way below.
										editor.putString(WelrivikUtils.IDLE_AT_TIME, "" + WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getTime()).putString(WelrivikUtils.IDLE_AT_LAT, "" + WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getLatitude()).putString(WelrivikUtils.IDLE_AT_LONG, "" + WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getLongitude());
										editor.commit();
										double mStartLat = Double.parseDouble(prefs.getString(WelrivikUtils.ABOVE20_AT_LAT, "-1"));
										double mStartLong = Double.parseDouble(prefs.getString(WelrivikUtils.ABOVE20_AT_LONG, "-1"));
										long mStartTime = Long.parseLong(prefs.getString(WelrivikUtils.ABOVE20_AT_TIME, "0"));

										double mEndLat = Double.parseDouble(prefs.getString(WelrivikUtils.IDLE_AT_LAT, "-1"));
										double mEndLong = Double.parseDouble(prefs.getString(WelrivikUtils.IDLE_AT_LONG, "-1"));
										long mEndTime = Long.parseLong(prefs.getString(WelrivikUtils.IDLE_AT_TIME, "0"));
										// stop driving
										float totalDist[] = new float[3];
										// A coordinate equal to -1, or a time of 0 or less, counts
										// as missing, and the distance and trip-end actions are
										// then skipped; the start fields and the driving flag are
										// still cleared below.
										if (mStartLat != -1 && mStartLong != -1 && mStartTime > 0 && mEndLat != -1 && mEndLong != -1 && mEndTime > 0)
										{
											Location.distanceBetween(mStartLat, mStartLong, mEndLat, mEndLong, totalDist);
											long mTotalTime = 0;
											// The absolute difference in whole seconds is used,
											// for example a start of 1000 ms and an end of 61500
											// ms give 60 seconds; the value is only logged.
											if (mEndTime > mStartTime)
												mTotalTime = (mEndTime - mStartTime) / 1000;
											else
												mTotalTime = (mStartTime - mEndTime) / 1000;
											Log.e("Distance covered in meter ", totalDist[0] + "");
											Log.e("In time  ", mTotalTime + "");
											// The distance passed on is at least 0.1 m, so a start
											// and end at the same point still count as a finished
											// trip of 0.1 m.
											float dist = 0.1f;
											if (totalDist[0] >= 0.1f)
												dist = totalDist[0];
											doNonDrivingAction(LocationUpdateService.this, dist);
										}
										// Clearing the start point and IS_USERDRIVING closes the
										// trip, so later fixes go back to the not-yet-driving
										// branch.
										editor.putString(WelrivikUtils.ABOVE20_AT_TIME, "");
										editor.putString(WelrivikUtils.ABOVE20_AT_LAT, "");
										editor.putString(WelrivikUtils.ABOVE20_AT_LONG, "");
										editor.putBoolean(WelrivikUtils.IS_USERDRIVING, false);
										editor.commit();
									}
									break;
								default:
									break;
							}
						}
						else
							checkDrivingStatus();
					}
					else
					{
						// Logged-out users never keep a trip: the start and idle points are
						// cleared each time the window is full.
						editor.putString(WelrivikUtils.ABOVE20_AT_TIME, "").putString(WelrivikUtils.ABOVE20_AT_LAT, "").putString(WelrivikUtils.ABOVE20_AT_LONG, "").putString(WelrivikUtils.IDLE_AT_TIME, "").putString(WelrivikUtils.IDLE_AT_LAT, "").putString(WelrivikUtils.IDLE_AT_LONG, "");
						editor.commit();
					}

					// The loop stops as soon as 10 entries remain. In the usual case of 11 entries
					// it removes index 0 once, which is the oldest fix.
					for (int i = 0; WelrivikUtils.LOCATION_STACK.size() > 10 && i < WelrivikUtils.LOCATION_STACK.size(); i++)
					{
						WelrivikUtils.LOCATION_STACK.remove(i);
						if (WelrivikUtils.LOCATION_STACK.size() == 10)
							break;
					}
					WelrivikUtils.LOCATION_STACK.trimToSize();

					for (int i = 0; WelrivikUtils.DEVICE_STATUS_STACK.size() > 10 && i < WelrivikUtils.DEVICE_STATUS_STACK.size(); i++)
					{
						WelrivikUtils.DEVICE_STATUS_STACK.remove(i);
						if (WelrivikUtils.DEVICE_STATUS_STACK.size() == 10)
							break;
					}
					WelrivikUtils.DEVICE_STATUS_STACK.trimToSize();

					// The first time a full window is reached, DISMISS_PROGRESS is broadcast and
					// FIRST_10_LOCATION is committed, which stops the six-fold adds above.
					if (prefs.getBoolean(WelrivikUtils.FIRST_10_LOCATION, false) == false)
					{
						sendBroadcast(new Intent(WelrivikUtils.DISMISS_PROGRESS));
						editor.putBoolean(WelrivikUtils.FIRST_10_LOCATION, true);
						editor.commit();
					}
				}
			}
		}
		else
		{
			Log.d(TAG, "Updating place list for: No Previous Location Found");
		}

	}

	/**
	 * Check whether the user is already in driving mode
	 */

	public synchronized static boolean isUserAlreadyDirving(Context mCon)
	{
		return PreferenceManager.getDefaultSharedPreferences(mCon).getBoolean(WelrivikUtils.IS_USERDRIVING, false);
	}

	/**
	 * Decides the status from the average speed between the oldest and newest fix in the stack:
	 * 5.5 m/s or more gives STILL_DRIVING, anything slower gives NOT_DRIVING. Time order must
	 * increase, or the result is NOT_SURE. Idle waiting, manual requests and the first-window rule
	 * then override that result. The trip start is written, and doDrivingAction is called, only
	 * for a manual activation while no trip is recorded.
	 */
	private int checkDrivingStatus()
	{
		Log.e("checkDrivingStatus", "checkDrivingStatus");
		boolean userdriving = false;
		boolean manualdrivingmode = false;
		float distance[] = new float[3];
		int driveStatus = WelrivikUtils.NOT_SURE;
		if (WelrivikUtils.LOCATION_STACK.size() > 2)
		{
			// Stack entries are in arrival order, so index 0 is the oldest fix kept and the last
			// index is the newest.
			long passedtime = WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getTime() - WelrivikUtils.LOCATION_STACK.get(0).getTime();
			if (passedtime > 0)
			{

				Location.distanceBetween(WelrivikUtils.LOCATION_STACK.get(0).getLatitude(), WelrivikUtils.LOCATION_STACK.get(0).getLongitude(), WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getLatitude(), WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getLongitude(), distance);
				long milliSeconds1 = WelrivikUtils.LOCATION_STACK.get(0).getTime();
				long milliSeconds2 = WelrivikUtils.LOCATION_STACK.get(WelrivikUtils.LOCATION_STACK.size() - 1).getTime();
				// Create a calendar object that will convert the date and time
				// value in milliseconds to date.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(milliSeconds1);
				mDateFormat.format(calendar.getTime());
				calendar.setTimeInMillis(milliSeconds2);
				mDateFormat.format(calendar.getTime());

				// Both the span and the distance must reach a minimum first, at least 1000 ms and
				// 5.5 m; shorter or closer windows fall straight to NOT_DRIVING.
				if (passedtime >= 1000 && distance[0] >= 5.5)
				{
					// Whole seconds by integer division, for example 20999 ms gives 20 s; 150 m
					// over 20 s gives 7.5 m/s, which is at or above 5.5 and counts as driving.
					passedtime = passedtime / 1000;
					if ((distance[0] / passedtime) >= 5.5)
					{
						userdriving = true;
						// The activity check only decides whether the "Check Later" line is
						// logged; userdriving and driveStatus come out the same either way.
						if (isDrivingUsingUserActivity())
							userdriving = true;
						else
							Log.e("Check Later", "CHeck");
						driveStatus = WelrivikUtils.STILL_DRIVING;
						Log.e("User", "is Driving " + userdriving);
					}
					else
					{
						userdriving = false;
						if (isNotDrivingUsingUserActivity())
							userdriving = false;
						else
							Log.e("Check Later", "CHeck");
						driveStatus = WelrivikUtils.NOT_DRIVING;
					}
				}
				else
				{
					userdriving = false;
					if (isNotDrivingUsingUserActivity())
						userdriving = false;
					else
						Log.e("Check Later", "CHeck");
					driveStatus = WelrivikUtils.NOT_DRIVING;
				}
			}
			else
				driveStatus = WelrivikUtils.NOT_SURE;
		}
		else
			driveStatus = WelrivikUtils.NOT_SURE;
		// if user is idling for 15 minute then deactivate EOTR for him
		if (!userdriving)
		{
			// A non-empty ABOVE20_AT_TIME means a trip is recorded, and then an idle result
			// becomes either WAITED_ENOUGH or IDLE_WAITING, depending on the minute counter.
			if (prefs.getString(WelrivikUtils.ABOVE20_AT_TIME, "").length() > 0)
			{
				if (waitedForFifteenMinute())
					driveStatus = WelrivikUtils.WAITED_ENOUGH;
				else
					driveStatus = WelrivikUtils.IDLE_WAITING;
			}
		}
		else
		{
			// Any fast window resets the idle minute counter and its timestamp, so the fifteen
			// minutes must be consecutive idle checks.
			editor.putInt(WelrivikUtils.WAITCOUNTER, 0);
			editor.putLong(WelrivikUtils.TIMETRACKER, 0);
			editor.commit();
		}

		// A manual activation is consumed here and forces userdriving, but it does not change
		// driveStatus.
		if (activationMode == 100)
		{
			userdriving = true;
			manualdrivingmode = true;
			activationMode = -1;
		}
		// A manual deactivation is consumed here and forces NOT_DRIVING; updatePlaces uses that
		// status to end a recorded trip at once.
		if (activationMode == 0)
		{
			driveStatus = WelrivikUtils.NOT_DRIVING;
			userdriving = false;
			activationMode = -1;
		}
		// Until the first full window has been committed, nothing counts as driving, so the
		// duplicated first fixes cannot start a trip.
		if (!prefs.getBoolean(WelrivikUtils.FIRST_10_LOCATION, false))
		{
			userdriving = false;
			driveStatus = WelrivikUtils.NOT_DRIVING;
		}

		if (manualdrivingmode)
		{
			if (userdriving)
			{
				if (prefs.getBoolean(WelrivikUtils.IS_USERDRIVING, false) == false)
				{
					// The trip starts from the oldest fix in the window, which is the point the
					// user was at before the stack showed movement.
					editor.putString(WelrivikUtils.ABOVE20_AT_TIME, "" + WelrivikUtils.LOCATION_STACK.get(0).getTime());
					editor.putString(WelrivikUtils.ABOVE20_AT_LAT, "" + WelrivikUtils.LOCATION_STACK.get(0).getLatitude());
					editor.putString(WelrivikUtils.ABOVE20_AT_LONG, "" + WelrivikUtils.LOCATION_STACK.get(0).getLongitude());
					editor.putBoolean(WelrivikUtils.IS_USERDRIVING, true);
					editor.commit();
					// do driving action
					doDrivingAction(LocationUpdateService.this);
				}
			}
			else
			{
				Log.e("userdriving", "::" + userdriving);
			}
		}
		return driveStatus;
	}

	/**
	 * Counts idle minutes: a call at least one minute (oneminmil) after the stored TIMETRACKER
	 * adds one to WAITCOUNTER and restamps the time. Because TIMETRACKER starts at 0, the first
	 * call always counts. Returns true once 15 minutes are counted, for example 15 checks spaced
	 * at least a minute apart.
	 */
	private boolean waitedForFifteenMinute()
	{
		boolean waitedenough = false;
		long currenttimemil = System.currentTimeMillis();
		long previoustimemil = prefs.getLong(WelrivikUtils.TIMETRACKER, 0);
		if ((currenttimemil - previoustimemil) >= oneminmil)
		{
			editor.putInt(WelrivikUtils.WAITCOUNTER, prefs.getInt(WelrivikUtils.WAITCOUNTER, 0) + 1);
			editor.putLong(WelrivikUtils.TIMETRACKER, currenttimemil);
			editor.commit();
		}
		if (prefs.getInt(WelrivikUtils.WAITCOUNTER, 0) >= 15)
		{
			waitedenough = true;
			Log.e("waitedenough", "waitedenough");
		}
		return waitedenough;
	}

	/**
	 * Scans the activity entries with confidence 75 or more. It returns true as soon as two
	 * entries are vehicle or bicycle, or two are tilting or unknown. An empty stack, or one with
	 * only low-confidence entries, gives false.
	 */
	private boolean isDrivingUsingUserActivity()
	{
		int DriveCount = 0;
		int DriveCount_confused = 0;
		boolean drivingStatus = false;
		for (int i = 0; i < WelrivikUtils.DEVICE_STATUS_STACK.size(); i++)
		{
			if (WelrivikUtils.DEVICE_STATUS_STACK.get(i).getActivitconfidence() >= 75)
			{
				switch (WelrivikUtils.DEVICE_STATUS_STACK.get(i).getUserActivityType())
				{
					case DetectedActivity.IN_VEHICLE:
					case DetectedActivity.ON_BICYCLE:
						DriveCount++;
						break;
					case DetectedActivity.TILTING:
					case DetectedActivity.UNKNOWN:
						DriveCount_confused++;
						break;
					default:
						break;
				}
			}
			if (DriveCount >= 2)
			{
				drivingStatus = true;
				break;
			}
			if (DriveCount_confused >= 2)
			{
				drivingStatus = true;
				break;
			}
		}
		return drivingStatus;
	}

	/**
	 * The idle counterpart: two confident on-foot or still entries, or two tilting or unknown
	 * ones, give true. The name of the local flag does not match its meaning here, because true
	 * means not driving.
	 */
	private boolean isNotDrivingUsingUserActivity()
	{
		int still_count75 = 0;
		int still_count_confused75 = 0;
		boolean drivingStatus = false;
		for (int i = 0; i < WelrivikUtils.DEVICE_STATUS_STACK.size(); i++)
		{
			if (WelrivikUtils.DEVICE_STATUS_STACK.get(i).getActivitconfidence() >= 75)
			{
				switch (WelrivikUtils.DEVICE_STATUS_STACK.get(i).getUserActivityType())
				{
					case DetectedActivity.ON_FOOT:
					case DetectedActivity.STILL:
						still_count75++;
						break;
					case DetectedActivity.TILTING:
					case DetectedActivity.UNKNOWN:
						still_count_confused75++;
						break;
					default:
						break;
				}
			}

			if (still_count75 >= 2)
			{
				drivingStatus = true;
				break;
			}

			if (still_count_confused75 >= 2)
			{
				drivingStatus = true;
				break;
			}
		}
		return drivingStatus;
	}

	/**
	 * Called from the phone state listener on each ringing call while block mode is on. A call is
	 * ended unless its number matches a stored contact, and with no stored contacts every call is
	 * ended. Database or cursor errors are logged and leave the call ringing.
	 */
	private synchronized void handleIncomingCalls(String incomingNumber, Context mCon)
	{
		Log.d(TAG, "handleIncomingCalls");
		try
		{
			SamsungDatabase samsungDataBase = new SamsungDatabase(mCon);
			samsungDataBase.open();
			Cursor cursor = samsungDataBase.getContactNo();
			if (cursor != null && cursor.getCount() > 0)
			{
				// reject the call only when the number matches no stored contact
				boolean isKnownNumber = false;
				cursor.moveToFirst();
				do
				{
					String orginalnumfromdb = cursor.getString(0);
					String last8digitofcall = incomingNumber;
					String last8digitofdb = orginalnumfromdb;
					// Only the last 8 characters are compared, and shorter numbers are used whole,
					// so prefixes do not matter: "+15551234567" and "5551234567" both reduce to
					// "51234567" and match.
					if (incomingNumber.length() > 8)
						last8digitofcall = incomingNumber.substring(incomingNumber.length() - 8, incomingNumber.length());
					if (orginalnumfromdb.length() > 8)
						last8digitofdb = orginalnumfromdb.substring(orginalnumfromdb.length() - 8, orginalnumfromdb.length());

					if (last8digitofdb.equalsIgnoreCase(last8digitofcall))
					{
						isKnownNumber = true;
						break;
					}
				}
				while (cursor.moveToNext());
				if (!isKnownNumber)
					rejectCall(incomingNumber, mCon);
			}
			else
				rejectCall(incomingNumber, mCon);
			// The cursor and database are closed on the normal path only; an exception skips these
			// lines and goes straight to the log.
			if (cursor != null)
				cursor.close();
			samsungDataBase.close();
		}
		catch (Exception ex)
		{
			Log.d(TAG, "Exception : handleIncomingCalls" + ex.toString());
		}
	}

	/**
	 * Ends the ringing call through the hidden getITelephony method of TelephonyManager, reached
	 * by reflection. If auto-reply is on, it then sends one SMS per number per 40-second window.
	 * Any failure, including reflection errors, is caught as Throwable and logged, and because
	 * endCall comes first, no SMS is sent when ending the call fails.
	 */
	private synchronized void rejectCall(String incomingNumber, Context mCon)
	{
		TelephonyManager telephonyManager = (TelephonyManager) mCon.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{

			@SuppressWarnings("rawtypes")
			Class c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
			telephonyService.endCall();
			// send message
			if (WelrivikUtils.getAutoReplyStatus(mCon))
			{
				String selectedMessage = WelrivikUtils.getSelectedMessage(mCon);
				String customMessage = WelrivikUtils.getCustomMessage(mCon);
				String message = WelrivikUtils.DEFAULT_MESSAGE;
				// Message priority: the selected message if non-empty, then the custom message,
				// then DEFAULT_MESSAGE.
				if (selectedMessage != null && selectedMessage.length() > 0)
					message = selectedMessage;
				else if (customMessage != null && customMessage.length() > 0)
					message = customMessage;

				if (!smsmap.containsKey(incomingNumber))
				{
					smsmap.put(incomingNumber, true);
					WelrivikUtils.sendTextSMS(incomingNumber, message, mCon);
					// The clear runs 40000 ms after each send and empties the whole map, so
					// replies to every number are allowed again after that.
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (smsmap != null && smsmap.size() > 0)
								smsmap.clear();
						}
					}, 40000);
				}
			}
		}
		catch (Throwable e)
		{
			// Print stack trace if you are not able to reject the call, this error need to be
			// analyzed for the exact exception.
			e.printStackTrace();
			Log.e("localException", e.toString() + "");
		}
	}

	/**
	 * Non driving action, called when the user stopped driving
	 */

	@SuppressWarnings("unchecked")
	public void doNonDrivingAction(Context mCon, float totaldist)
	{
		if (WelrivikUtils.isNetworkConnected(mCon))
		{
			SendDataAsyncTask sendData = new SendDataAsyncTask(totaldist, mCon);
			sendData.execute("SendDataAsyncTask");
		}
		else
		{
			if (ActivateDeactivateActivity.getInstance() != null)
				ActivateDeactivateActivity.getInstance().finish();
			Intent distanceCoveredIntent = new Intent();
			distanceCoveredIntent.setClass(mCon, DistanceCoveredActivity.class);
			distanceCoveredIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			distanceCoveredIntent.putExtra("distance", totaldist);
			mCon.startActivity(distanceCoveredIntent);
		}
		putPhoneInNormalMode(mCon);
		
		generateNonDrivingModeNotification(mCon);
		generateDeactivatedNotification(mCon);

	}
	
	/**
	 * Posts the trip distance to the server off the main thread, saves the totals, reward,
	 * membership and badge it returns, and then opens one result screen. reward and
	 * achievementBadge are written in doInBackground and read in onPostExecute.
	 */
	private class SendDataAsyncTask extends AsyncTask<String, Integer, Boolean>
	{

		private float distance;
		private float originalDistance;
		private Context mCon;
		private int achievementBadge = -1;
		private int reward;

		private SendDataAsyncTask(float _distance, Context _mCon)
		{
			distance = _distance;
			originalDistance = _distance;
			mCon = _mCon;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{

			try
			{
				// The server gets kilometres, and trips under 100 m are sent as 0: 2500 m becomes
				// 2.5, 80 m becomes 0. originalDistance keeps the metre value for the screen.
				if (distance >= 100)
					distance = distance / 1000;
				else
					distance = 0;
				StringBuilder distanceCoveredUrl = new StringBuilder(WelrivikUtils.UPDATE_DISTANCE_URL);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				StringBuilder serverResponse = new StringBuilder();
				HttpPost httppost = new HttpPost(distanceCoveredUrl.toString());
				Log.e("distanceCoveredUrl", "" + distanceCoveredUrl.toString());
				// pass the user details and device information to server
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("sDeviceId", WelrivikUtils.getUUID(mCon)));
				nameValuePairs.add(new BasicNameValuePair("iDistance", distance + ""));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpClient.execute(httppost);
				Log.e("response.getStatusLine().toString(): ", "" + response.getStatusLine().toString());
				InputStream content = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s = "";
				while ((s = buffer.readLine()) != null)
				{
					serverResponse.append(s);
				}
				// The reply is XML converted to JSON, and the fields are read under its "result"
				// element; a missing element or field throws and ends the task through the catch
				// below.
				JSONObject xmlJSONObj = XML.toJSONObject(serverResponse.toString());
				// Storing the JSON object to String variable:
				JSONObject rootObject = xmlJSONObj.getJSONObject("result");
				Log.e("rootObject: ", "rootObject " + rootObject.toString());
				if (rootObject.has("sMsg"))
				{
					// The settings are updated only when sMsg equals OK, ignoring case; any other
					// message leaves them unchanged, with reward 0 and badge -1.
					if (rootObject.getString("sMsg").equalsIgnoreCase("OK"))
					{
						//save distance 
						EOTRSettings.getInstance(LocationUpdateService.this).setTravelledTotalDistance(distance);
						//Set reward milestone
						if (rootObject.getString("sReward").equalsIgnoreCase("Y"))
						{
							EOTRSettings.getInstance(LocationUpdateService.this).setMeetRewardMilestone(true);
						}
						else
						{
							EOTRSettings.getInstance(LocationUpdateService.this).setMeetRewardMilestone(false);
						}
						/**
						 * Set user as a member or not
						 */
						if (rootObject.getString("sMember").equalsIgnoreCase("Y"))
						{
							EOTRSettings.getInstance(LocationUpdateService.this).setUserIsMember(true);
						}
						else
						{
							EOTRSettings.getInstance(LocationUpdateService.this).setUserIsMember(false);
						}

						// The winner codes map to 200, 1000, 2000 or 3000; any other value gives
						// 0, which later leads to the no-reward screen.
						if (rootObject.getString("sWinner").equalsIgnoreCase("WINNER200"))
						{
							reward = 200;
						}
						else if (rootObject.getString("sWinner").equalsIgnoreCase("WINNER1000"))
						{
							reward = 1000;
						}
						else if (rootObject.getString("sWinner").equalsIgnoreCase("WINNER2000"))
						{
							reward = 2000;
						}
						else if (rootObject.getString("sWinner").equalsIgnoreCase("WINNER3000"))
						{
							reward = 3000;
						}
						else
							reward = 0;
						
						EOTRSettings.getInstance(LocationUpdateService.this).setUserReward(reward);

						// map the badge code to its achievement value
						if (rootObject.getString("sBadge").equalsIgnoreCase("NOBADGE"))
							achievementBadge = 0;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGEFIRSTUSE"))
							achievementBadge = 1;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE20"))
							achievementBadge = 20;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE80"))
							achievementBadge = 80;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE200"))
							achievementBadge = 200;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE500"))
							achievementBadge = 500;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE800"))
							achievementBadge = 800;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE1000"))
							achievementBadge = 1000;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE1500"))
							achievementBadge = 1500;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE2000"))
							achievementBadge = 2000;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE2500"))
							achievementBadge = 2500;
						else if (rootObject.getString("sBadge").equalsIgnoreCase("BADGE3000"))
							achievementBadge = 3000;
						else
							achievementBadge = -1;
						// NOBADGE maps to 0 and unknown codes to -1, and neither is saved; only
						// positive badge values are stored and shown.
						if (achievementBadge > 0)
						{
							Log.e("got ", " new achievement " + achievementBadge);
							EOTRSettings.getInstance(LocationUpdateService.this).setUserAchievement(achievementBadge);
						}
					}
				}
				Log.e("SendDataAsyncTask: ", "" + rootObject.toString());
				Log.d(TAG, "Distance updated to server successfully");
			}
			catch (Exception ex)
			{
				Log.d(TAG, "Exception : SendDataAsyncTask" + ex.toString());
			}
			// The task always returns true, even after an exception, so onPostExecute always shows
			// a screen; after a failure reward and badge still hold their defaults, which lead to
			// the default branches.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				//finish activity for activation and deactivation 
				if (ActivateDeactivateActivity.getInstance() != null)
					ActivateDeactivateActivity.getInstance().finish();
				
				// When the stored milestone flag is set, a reward screen is shown for the four
				// known amounts and the no-reward screen for anything else. Otherwise a badge
				// screen is shown for a known badge, or the distance screen in metres.
				if (EOTRSettings.getInstance(LocationUpdateService.this).getMeetRewardMilestone())
				{
					switch (reward)
					{
						case 200:
						case 1000:
						case 2000:
						case 3000:
							startRewardActivity(reward, mCon);
							break;
						default:
							Intent noRewardIntent = new Intent();
							noRewardIntent.setClass(mCon, NoRewardActivity.class);
							noRewardIntent.putExtra("type", 1);
							noRewardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mCon.startActivity(noRewardIntent);
							break;
					}
				}
				else
				{
					switch (achievementBadge)
					{
						case 1:
						case 20:
						case 80:
						case 200:
						case 500:
						case 800:
						case 1000:
						case 1500:
						case 2000:
						case 2500:
						case 3000:
							startAchievementBadgeActivity(achievementBadge, mCon);
							break;
						default:
							Intent distanceCoveredIntent = new Intent();
							distanceCoveredIntent.setClass(mCon, DistanceCoveredActivity.class);
							distanceCoveredIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							distanceCoveredIntent.putExtra("distance", originalDistance);
							mCon.startActivity(distanceCoveredIntent);
							break;
					}
				}
			}
		}
	}

	/**
	 * Starts driving mode: call blocking and silent mode first, then a fresh
	 * ActivateDeactivateActivity with source 0 after finishing any open instance, then the driving
	 * notification under id 2.
	 */
	public void doDrivingAction(Context mCon)
	{
		putPhoneInBlockMode(mCon);
		if (ActivateDeactivateActivity.getInstance() != null)
			ActivateDeactivateActivity.getInstance().finish();
		Intent activateDeactivateIntent = new Intent();
		activateDeactivateIntent.setClass(mCon, ActivateDeactivateActivity.class);
		activateDeactivateIntent.putExtra("source", 0);
		activateDeactivateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mCon.startActivity(activateDeactivateIntent);
		generateDrivingModeNotification(mCon);
		
		
	}
	
	/**
	 * Rounds through the "#.##" pattern, for example 3.14159 becomes the text "3.14", which is
	 * parsed back to 3.14f.
	 */
	float roundTwoDecimals(float d)
	{
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return Float.valueOf(twoDForm.format(d));
	}

	/**
	 * stop listening for calls and put the phone back in normal mode
	 */
	public synchronized void putPhoneInNormalMode(Context mCon)
	{
		// Detaching the shared listener with LISTEN_NONE stops handleIncomingCalls from running on
		// later calls.
		mTelephonyManager = (TelephonyManager) mCon.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		Log.e("putPhoneInNormalMode", "putPhoneInNormalMode");
		WelrivikUtils.setCellPhoneOnNormal(mCon);
	}

	/**
	 * listen for incoming calls to block them and silence the phone
	 */
	public synchronized void putPhoneInBlockMode(Context mCon)
	{
		// Listening for call-state changes routes every ringing call to SamsungPhoneStateListener
		// and from there to handleIncomingCalls.
		mTelephonyManager = (TelephonyManager) mCon.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		Log.e("putPhoneInBlockMode", "putPhoneInBlockMode");
		WelrivikUtils.setCellPhoneOnSilent(mCon.getApplicationContext());
	}

	private static void startRewardActivity(int value, Context mCon)
	{
		Intent rewardIntent = new Intent();
		rewardIntent.setClass(mCon, RewardCongratsActivity.class);
		rewardIntent.putExtra("reward_value", value);
		rewardIntent.putExtra("type", "REDEEM");
		rewardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mCon.startActivity(rewardIntent);
	}

	private static void startAchievementBadgeActivity(int value, Context mCon)
	{
		Intent rewardIntent = new Intent();
		rewardIntent.setClass(mCon, CongratulationActivity.class);
		rewardIntent.putExtra("showbadge", value);
		rewardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mCon.startActivity(rewardIntent);
	}

	/**
	 * Method used to generate deactivated notification
	 */
	@SuppressWarnings("deprecation")
	private void generateDeactivatedNotification(Context mCon)
	{
		mNotificationManager = (NotificationManager) mCon.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = WelrivikUtils.generateNotification(mCon, "Deactivated", "Application is deactivated");
		// Activated and deactivated both use id 1, so each replaces the other in the notification
		// tray.
		mNotificationManager.notify(1, mNotification);
	}

	
	@SuppressWarnings("deprecation")
	private void generateActivatedNotification(Context mCon)
	{
		mNotificationManager = (NotificationManager) mCon.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = WelrivikUtils.generateNotification(mCon, "Activated", "Application is activated");
		mNotificationManager.notify(1, mNotification);
	}
	
	/**
	 * Method used to generate notification when user calling block because user phone is driving
	 * mode
	 */

	@SuppressWarnings("deprecation")
	private void generateDrivingModeNotification(Context mCon)
	{
		mNotificationManager = (NotificationManager) mCon.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = WelrivikUtils.generateNotification(mCon, "Driving mode", "You will not receive any call");
		// Driving and non-driving both use id 2, so the newest mode notification replaces the
		// previous one.
		mNotificationManager.notify(2, mNotification);
	}
	
	@SuppressWarnings("deprecation")
	private void generateNonDrivingModeNotification(Context mCon)
	{
		mNotificationManager = (NotificationManager) mCon.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = WelrivikUtils.generateNotification(mCon, "Non Driving mode", " Your phone running in normal mode");
		mNotificationManager.notify(2, mNotification);
	}

	/**
	 * Reacts only to CALL_STATE_RINGING, passing the number and the stored context to
	 * handleIncomingCalls; other call states are ignored.
	 */
	private class SamsungPhoneStateListener extends PhoneStateListener
	{
		private Context mCon;

		/**
		 * Call State Listener This Listener Handles all incoming phone state
		 * 
		 * @param _mCon
		 */
		public SamsungPhoneStateListener(Context _mCon)
		{
			super();
			mCon = _mCon;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{

				case TelephonyManager.CALL_STATE_RINGING:
				{
					Log.d(TAG, "Cell phone is ringing incoming number is = " + incomingNumber);
					// reject the call
					handleIncomingCalls(incomingNumber, mCon);
				}
					break;
			}
		}
	}

	/**
	 * one minute in milliseconds
	 */

	private long oneminmil = 60 * 1000;

}
