/*
 * Gathers static helpers and shared constants: preference key and file names, server endpoint URLs
 * built from a base address, share texts, and process-wide mutable state such as the location and
 * activity lists. The sound methods work as a pair. setCellPhoneOnSilent saves each stream's level
 * through EOTRSettings and then zeroes it, and setCellPhoneOnNormal reads those levels back; the
 * ALL_MUTED flag decides which of the two acts. Message and auto-reply settings live in two named
 * preference files, while EOTRSettings uses the default file with key names defined here. The
 * remaining helpers wrap platform services for SMS, notifications, the action bar, the device
 * identifier, connectivity and activity names.
 */
package com.welrivik.samsung.utils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrivik.samsungdriving.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.DetectedActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Provides basic helper functions for the app.
 * 
 */
public class WelrivikUtils {
	public final static String CAR_NO_PREFRENCES = "car_details";
	public final static String CAR_NO = "CAR_NO";
	public final static String PHONE_MODE_PREFRENCES = "phone_mode";

	public final static String MODE_STATUS = "MODE_STATUS";
	public final static String STREAM_VOL = "STREAM_VOL";
	public final static String STREAM_NOT = "STREAM_NOT";
	public final static String STREAM_ALARM = "STREAM_ALARM";
	public final static String STREAM_RING = "STREAM_RING";
	public final static String STREAM_MUSIC = "STREAM_MUSIC";
	public final static String STREAM_VOICE = "STREAM_VOICE";
	public final static String ALL_MUTED = "ALL_MUTED";
	public final static String MANUAL = "MANUAL";
	public final static String AUTO_DRIVING_DETECTION = "auto_drive";

	public final static String CUSTOM_USER_MESSAGES = "custom_message";
	public final static String SELECTED_MESSAGES_BY_USER = "selected_message";
	public final static String SELECTED_MESSAGE_STATES = "pre_states";

	public final static String APP_ACTIVATE_STATUS = "activated";

	public static String PRE_LAT = "PRE_LAT";
	public static String PRE_LONG = "PRE_LONG";
	public final static String PRE_TIME = "PRE_TIME";
	public static final String TIMETRACKER = "TIMETRACKER";
	public static final String TRAVELLED_DIST = "TRAVELLED_DIST";
	public static final String SPEED_STARTED = "SPEED_STARTED";
	public static final String IDLE_AT_TIME = "IDLE_AT_TIME";
	public static final String IDLE_AT_LAT = "IDLE_AT_LAT";
	public static final String IDLE_AT_LONG = "IDLE_AT_LONG";
	public static final String IDLE_COUNTER = "IDLE_COUNTER";
	public static final String WAITCOUNTER = "WAITCOUNTER";
	public static final String FIRST_10_LOCATION = "FIRST_10_LOCATION";
	public static final String FIRST_LOCATION = "FIRST_LOCATION";

	public final static String LOCATION_RECEIVED = "googleplay.location.received";
	public final static String DISMISS_PROGRESS = "DISMISS_PROGRESS";
	public static final String IS_USERDRIVING = "IS_USERDRIVING";
	/**
	 * These key names are what EOTRSettings stores under in the default preferences file, so
	 * renaming one loses any value already saved under the old name.
	 */
	public final static String MOB_NO = "MOB_NO";
	public final static String MAIL_ADDR = "MAIL_ADDR";
	public final static String POSTAL_CODE = "POSTAL_CODE";
	public final static String ABOVE20_AT_TIME = "AVOBE20_AT_TIME";
	public final static String ABOVE20_AT_LAT = "AVOBE20_AT_LAT";
	public final static String ABOVE20_AT_LONG = "AVOBE20_AT_LONG";
	public final static int IDLE_WAITING = 400;
	public final static int WAITED_ENOUGH = 500;
	public final static int STILL_DRIVING = 200;
	public final static int NOT_SURE = 300;
	public final static int NOT_DRIVING = 100;

	public static final int REQUEST_FROM_GPS = 0x01;
	public static final int REQUEST_FROM_NETWORD = 0x02;
	public static final String MANUAL_ACTIVATION = "googleplay.drivemode.manual";
	public static final String AUTO_REPLY = "auto_reply";
	/**
	 * getCustomMessage returns this text when no custom message has been stored.
	 */
	public static final String DEFAULT_MESSAGE = "Hey I'm driving. The road comes first. Let me get back to you when I'm off the wheel. ";

	public final static String USER_DETAIL_SHARED_PREF = "user_detail_pref";
	public static final String TNC_AGREE = "TNC_AGREE";

	public static final int PICK_CONTACT = 123;

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * The base address is read once, when the class initialises, from the "eotr.base.url" system
	 * property, with a built-in fallback. The endpoint URLs below are joined to it at that point
	 * too, so changing the property later does not change them.
	 */
	public static final String BASE_URL = System.getProperty("eotr.base.url", "https://campaign.example/eyesontheroad");
	public final static String USERNAME = "USERNAME";
	public final static String USEREMAIL = "USEREMAIL";
	public static final String USER_DETAIL_STORED = "USER_DETAIL_STORED";
	public final static String USERFBID = "USERFBID";
	public final static String USERDIST = "USERDIST";
	public final static String USER_REWARD = "USER_REWARD";
	public final static String USER_ACHIEVMENT = "achievementBadge";
	public final static String CHECK_DEVICEID_URL = BASE_URL
			+ "/checkDeviceId.php";
	public final static String UPDATE_DETAIL_URL = BASE_URL
			+ "/updatedetail.php";
	public final static String UPDATE_DISTANCE_URL = BASE_URL
			+ "/updatedistance.php";
	public final static String SIGN_UP_URL = BASE_URL + "/createMember.php";
	public final static String USERISMEMBER = "USERISMEMBER";
	public final static String KEY_PREFRENCES = "keys";

	public final static String FIRST_TEST = "FIRST_TEST";

	/**
	 * This field and the three below are mutable statics shared by the whole process.
	 */
	public static boolean PLAYSERVICERUNNING = false;
	/**
	 * 60 * 1000 is 60000 milliseconds, or one minute. It is not final, so it can be changed at
	 * runtime.
	 */
	public static long RUN_TIMER = 60 * 1000;
	/**
	 * volatile makes a newly assigned list visible to other threads. It does not make adds or
	 * removes on the list itself atomic.
	 */
	public static volatile ArrayList<Location> LOCATION_STACK = new ArrayList<Location>();
	public static volatile ArrayList<DeviceStatus> DEVICE_STATUS_STACK = new ArrayList<DeviceStatus>();
	public static final String FIRST_RUN_DONE = "FIRST_RUN_DONE";
	public static final String USER_TYPE = "USER_TYPE";
	public static final String AD_ENABLED = "AD_ENABLED";
	public static final String REWARD_MILESTONE = "REWARD_MILESTONE";

	public static final String USERDRIVING = "USERDRIVING";
	public static final String USEWITHOUTREWARD = "USEWITHOUTREWARD";
	public static final String USER_LOGGEDIN = "USER_LOGGEDIN";

	public static final String FROM_GETTING_STARTED = "FROM_GETTING_STARTED";

	/**
	 * These are fixed share texts. The PART_ONE/PART_TWO and ONE/TWO pairs are separate pieces
	 * that leave a gap between them for text the caller inserts.
	 */
	public final static String ShareActivity_FACEBOOK_SHARE_CONTENT = "Share Eyes on the Road with your friends and loved ones. And together, let's make the roads safer for drivers and pedestrians alike.";
	public final static String DistanceCoveredFragment_FACEBOOK_SHARE_MESSAGE_PART_ONE = "No calls, no texts while driving! ";
	public final static String DistanceCoveredFragment_FACEBOOK_SHARE_MESSAGE_PART_TWO = " of safe driving with Eyes on the Road. Download the app from Samsung Apps to keep distractions at bay.";
	public final static String AchievementActivity_FACEBOOK_SHARE_CONTENT = "Drive safe and achieve new badges. And together, let's make the roads safer for drivers and pedestrians alike. Learn more about Eyes on the Road here.";
	public final static String CongratulationActivity_FACEBOOK_SHARE_CONTENT_ONE = "Drive safe and achieve new badges. ";
	public final static String CongratulationActivity_FACEBOOK_SHARE_CONTENT_TWO = " just achieved a new badge with Eyes on the Road. Learn more about Eyes on the Road here.";
	public final static String RewardActivity_FACEBOOK_SHARE_CONTENT_ONE = "Drive safe and be rewarded. ";
	public final static String RewardActivity_FACEBOOK_SHARE_CONTENT_TWO = " just unlocked new rewards with Eyes on the Road. Learn more about Eyes on the Road here.";

	/**
	 * Check if user has Google Play services available or not. 'return' True if
	 * Google's Play services available, otherwise false.
	 */
	public static boolean isGooglePlayServicesAvailable(Context context) {
		// Any result code other than SUCCESS counts as unavailable, including services that are
		// missing, disabled or need an update.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);

		return (resultCode == ConnectionResult.SUCCESS);
	}

	/**
	 * With FLAG_PLAY_SOUND the change plays a feedback sound and shows no volume panel.
	 */
	private static void setStreamVolume(AudioManager audio, int streamType, int val) {
		audio.setStreamVolume(streamType, val, AudioManager.FLAG_PLAY_SOUND);
	}

	public static void setCellPhoneOnSilent(Context _context) {

		// The guard makes a second mute do nothing. Without it, the saved levels would be
		// overwritten with zeros and a later restore would leave every stream silent.
		if (!EOTRSettings.getInstance(_context).getIsAllSoundMuted()) {
			AudioManager audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
			// The current levels are read before any stream is zeroed so they can be saved for
			// restoring.
			int alarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			int music = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			int system = audioManager
					.getStreamVolume(AudioManager.STREAM_SYSTEM);
			int voice = audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			int notofication = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			EOTRSettings.getInstance(_context).setSystemVol(system);
			EOTRSettings.getInstance(_context).setNotVol(notofication);
			EOTRSettings.getInstance(_context).setAlarmVol(alarm);
			EOTRSettings.getInstance(_context).setRingVol(ring);
			EOTRSettings.getInstance(_context).setVoiceVol(voice);
			EOTRSettings.getInstance(_context).setMusicVol(music);

			setStreamVolume(audioManager, AudioManager.STREAM_ALARM, 0);
			setStreamVolume(audioManager, AudioManager.STREAM_MUSIC, 0);
			setStreamVolume(audioManager, AudioManager.STREAM_RING, 0);
			setStreamVolume(audioManager, AudioManager.STREAM_SYSTEM, 0);
			setStreamVolume(audioManager, AudioManager.STREAM_VOICE_CALL, 0);
			setStreamVolume(audioManager, AudioManager.STREAM_NOTIFICATION, 0);
			// Besides zeroing the volumes, the ringer is switched to silent.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			// The flag is set only after the levels are saved, so setCellPhoneOnNormal restores
			// only real saved values.
			EOTRSettings.getInstance(_context).setAllSoundedMuted(true);
		}



	}

	/**
	 * Puts back the levels saved by setCellPhoneOnSilent and the normal ringer. A phone that
	 * setCellPhoneOnSilent did not mute keeps its volumes and ringer.
	 */
	public static void setCellPhoneOnNormal(Context _context) {
		if (!EOTRSettings.getInstance(_context).getIsAllSoundMuted())
			return;
		// The flag is cleared before restoring, so a repeated call returns at the guard above.
		EOTRSettings.getInstance(_context).setAllSoundedMuted(false);

		AudioManager audioManager = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);
		int alarm = EOTRSettings.getInstance(_context).getAlarmVol();
		int music = EOTRSettings.getInstance(_context).getMusicVol();
		int ring = EOTRSettings.getInstance(_context).getRingVol();
		int system = EOTRSettings.getInstance(_context).getSystemVol();
		int voice = EOTRSettings.getInstance(_context).getVoiceVol();
		int notofication = EOTRSettings.getInstance(_context).getNotVol();
		setStreamVolume(audioManager, AudioManager.STREAM_ALARM, alarm);
		setStreamVolume(audioManager, AudioManager.STREAM_MUSIC, music);
		setStreamVolume(audioManager, AudioManager.STREAM_RING, ring);
		setStreamVolume(audioManager, AudioManager.STREAM_SYSTEM, system);
		setStreamVolume(audioManager, AudioManager.STREAM_VOICE_CALL, voice);
		setStreamVolume(audioManager, AudioManager.STREAM_NOTIFICATION, notofication);
		// The ringer always goes back to normal, whatever mode it was in before muting, because
		// setCellPhoneOnSilent does not save the ringer mode.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

	}

	/**
	 * 
	 * @return the name of the current day of the week
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDay() {
		// "EEEE" gives the full day name in the default locale, for example "Monday" under an
		// English locale.
		SimpleDateFormat simpleDates = new SimpleDateFormat("EEEE");
		Date myDate = new Date();
		return simpleDates.format(myDate);
	}

	@SuppressLint("NewApi")
	public static String getMonth() {
		Calendar cal = Calendar.getInstance();
		// The locale is fixed to UK, so the month name is always English, such as "March". getDay,
		// by contrast, follows the device locale.
		return cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.UK);
	}

	public static void sendTextSMS(String sendAddresss, String message,
			Context context) {
		SmsManager smsManager = SmsManager.getDefault();
		// A message longer than one SMS goes in parts. No sent or delivery intents are passed, so
		// the outcome is not reported back.
		ArrayList<String> parts = smsManager.divideMessage(message);
		// divideMessage splits text longer than one SMS allows. More than one part goes as a
		// multipart send; otherwise the original message is sent whole.
		if (parts.size() > 1)
			smsManager.sendMultipartTextMessage(sendAddresss, null, parts, null, null);
		else
			smsManager.sendTextMessage(sendAddresss, null, message, null, null);
	}

	public static Notification generateNotification(Context context,
			String status, String statusText) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setAutoCancel(true);
		builder.setContentTitle(status);
		builder.setContentText(statusText);
		int imageid;
		// The icon is picked by comparing the title text while ignoring case. For example "driving
		// MODE" gets the activated icon, and any other title gets the default icon. A null status
		// throws NullPointerException here.
		if (status.equalsIgnoreCase("Deactivated")
				|| status.equalsIgnoreCase("Non Driving mode")) {
			imageid = R.drawable.deactivated_mode;
		} else if (status.equalsIgnoreCase("Driving mode")
				|| status.equalsIgnoreCase("Activated")) {
			imageid = R.drawable.activated_mode;
		} else {
			imageid = R.drawable.notiphi_notification_icon;
		}

		builder.setSmallIcon(imageid);
		return builder.build();

	}

	@SuppressLint("NewApi")
	public static void getCustomActionBar(ActionBar action, LayoutInflater inflator) {
		// inflating our custom action bar layout
		ViewGroup actionBarLayout = (ViewGroup) inflator.inflate(
				R.layout.action_bar_with_menu, null);

		// disable home title : to remove default icon and text
		action.setDisplayShowHomeEnabled(false);
		// The action bar's own home icon and title are hidden so that only the inflated custom
		// layout shows.
		action.setDisplayShowTitleEnabled(false);
		action.setDisplayShowCustomEnabled(true);
		// put our custom layout in actionbar
		action.setCustomView(actionBarLayout);
	}



	public static String getUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and can return null, for example on
		// devices without telephony. In that case the Settings.Secure ANDROID_ID is returned
		// instead.
		String UUID = tm.getDeviceId();
		if (UUID == null) {
			return Settings.Secure.getString(context
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else
			return UUID;

	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which gives false here.
		return networkInfo != null && networkInfo.isConnected();

	}

	public static String getNameFromType(int activityType) {
		switch (activityType) {
			case DetectedActivity.IN_VEHICLE:
				return "in_vehicle";
			case DetectedActivity.ON_BICYCLE:
				return "on_bicycle";
			case DetectedActivity.ON_FOOT:
				return "on_foot";
			case DetectedActivity.STILL:
				return "still";
			case DetectedActivity.UNKNOWN:
				return "unknown";
			case DetectedActivity.TILTING:
				return "tilting";
		}
		// Any activity code not listed in the switch above also maps to "unknown".
		return "unknown";
	}

	/**
	 * Synchronized so concurrent writers don't interleave. commit() writes to disk before
	 * returning.
	 */
	public static synchronized void storeCustomMessage(Context _context,
			String message) {
		// The custom message and the selected message with its position share this one preferences
		// file.
		SharedPreferences pref = _context
				.getSharedPreferences(USER_DETAIL_SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(CUSTOM_USER_MESSAGES, message);
		prefEditor.commit();
	}

	public static synchronized void storeSelectedMessageAndPosition(
			Context _context, String message, int position) {
		SharedPreferences pref = _context
				.getSharedPreferences(USER_DETAIL_SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		// The message and its list position go through one editor and one commit, so they are
		// saved together.
		prefEditor.putString(SELECTED_MESSAGES_BY_USER, message);
		prefEditor.putInt(SELECTED_MESSAGE_STATES, position);
		prefEditor.commit();
	}

	public static String getSelectedMessage(Context _context) {
		SharedPreferences pref = _context
				.getSharedPreferences(USER_DETAIL_SHARED_PREF, Context.MODE_PRIVATE);
		// This returns null when nothing has been selected, unlike getCustomMessage, which falls
		// back to DEFAULT_MESSAGE.
		return pref.getString(SELECTED_MESSAGES_BY_USER, null);

	}

	public static int getSelectedMessagePostion(Context _context) {
		SharedPreferences pref = _context
				.getSharedPreferences(USER_DETAIL_SHARED_PREF, Context.MODE_PRIVATE);
		// This returns 0 when no position has been stored.
		return pref.getInt(SELECTED_MESSAGE_STATES, 0);

	}

	public static synchronized void storeAutoReply(Context _context,
			boolean _isEnabled) {
		// static synchronized locks on the class, so this store method and the other two store
		// methods exclude one another, while the getters take no lock. EOTRSettings.setFirstRun
		// also writes to this "keys" file.
		SharedPreferences pref = _context.getSharedPreferences(KEY_PREFRENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(AUTO_REPLY, _isEnabled);
		prefEditor.commit();
	}

	public static boolean getAutoReplyStatus(Context _context) {
		SharedPreferences pref = _context.getSharedPreferences(KEY_PREFRENCES,
				Context.MODE_PRIVATE);
		// Auto reply counts as off until something stores true.
		return pref.getBoolean(AUTO_REPLY, false);
	}

	public static String getCustomMessage(Context _context) {
		SharedPreferences pref = _context
				.getSharedPreferences(USER_DETAIL_SHARED_PREF, Context.MODE_PRIVATE);
		return pref
				.getString(CUSTOM_USER_MESSAGES, DEFAULT_MESSAGE);

	}

	public static String getAccessToken(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"facebook-session", Context.MODE_PRIVATE);
		// This returns null when the "facebook-session" file has no "access_token" entry.
		return prefs.getString("access_token", null);
	}


}
