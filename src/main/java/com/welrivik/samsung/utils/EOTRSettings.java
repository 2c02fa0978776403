/*
 * Wraps the app's default shared preferences in one lazily created instance with typed getters and
 * setters. Each setter opens an editor, writes one key and commits at once. Key names come from
 * WelrivikUtils constants. Some keys carry state for other code: setCellPhoneOnSilent fills the
 * six stream volume keys and the all-muted flag, and setCellPhoneOnNormal reads them back. Getters
 * return a fixed default when a key is absent: false, 0, -1 or an empty string.
 */
package com.welrivik.samsung.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * Settings kept in the default shared preferences file, not in the named files WelrivikUtils
 * writes to.
 */
public class EOTRSettings {
	private Context mContext;
	private SharedPreferences prefs;
	/**
	 * The single shared instance. It keeps the Context it was built with for the life of the
	 * process.
	 */
	private static EOTRSettings appSettingSingleton = null;

	private EOTRSettings(Context _mContext) {
		this.mContext = _mContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static EOTRSettings getInstance(Context _mContext) {
		// Only the first call builds the instance, so a Context passed on any later call is
		// ignored.
		if (appSettingSingleton == null) {
			appSettingSingleton = new EOTRSettings(_mContext);
		}
		return appSettingSingleton;
	}

	public void setUseWithoutReward(boolean val) {
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.USEWITHOUTREWARD, val);
		editor.commit();
	}

	public boolean getUseWithoutReward() {
		return prefs.getBoolean(WelrivikUtils.USEWITHOUTREWARD, false);
	}

	public void setFirstRun(boolean val) {
		// Auto reply is switched on in the separate "keys" preferences file whatever val is, so
		// even setFirstRun(false) stores true there.
		WelrivikUtils.storeAutoReply(mContext,true);
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.FIRST_RUN_DONE, val);
		editor.commit();
	}

	public boolean getFirstRun() {
		return prefs.getBoolean(WelrivikUtils.FIRST_RUN_DONE, false);
	}

	public void setUserLoggedIn(boolean val) {
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.USER_LOGGEDIN, val);
		editor.commit();
	}

	public boolean getUserLoggedIn() {
		return prefs.getBoolean(WelrivikUtils.USER_LOGGEDIN, false);
	}

	public void setUserName(String name) {
		// A null or empty name is ignored and the old value stays, so this setter cannot clear a
		// stored name.
		if (name != null && name.length() != 0) {
			Editor editor = prefs.edit();
			editor.putString(WelrivikUtils.USERNAME, name);
			editor.commit();
		}
	}

	public String getUserName() {
		return prefs.getString(WelrivikUtils.USERNAME, "");
	}

	public void setCarNo(String carNo) {

		Editor editor = prefs.edit();
		editor.putString(WelrivikUtils.CAR_NO, carNo);
		editor.commit();

	}

	public String getCarNo() {
		// The value is trimmed when read, not when stored, so " AB123 " is saved as given and
		// returned as "AB123".
		return prefs.getString(WelrivikUtils.CAR_NO, "").trim();
	}

	public void setMemberType(String type) {
		// Null is stored as an empty string, which isMember then reads as not a member.
		if (type == null) {
			type = "";
		}
		Editor editor = prefs.edit();
		editor.putString(WelrivikUtils.USER_TYPE, type);
		editor.commit();
	}

	public boolean isMember() {

		// The result is true only when the stored type is exactly "M" or "m". For example "M"
		// gives true, while "member" and "" give false.
		return prefs.getString(WelrivikUtils.USER_TYPE, "").length() > 0 && prefs
				.getString(WelrivikUtils.USER_TYPE, "").equalsIgnoreCase("M");
	}

	public void setUserEmail(String string) {
		if (string != null && string.length() != 0) {
			Editor editor = prefs.edit();
			editor.putString(WelrivikUtils.USEREMAIL, string);
			editor.commit();
		}
	}

	public String getUserEmail() {
		return prefs.getString(WelrivikUtils.USEREMAIL, "");
	}

	public void setTNCAgreed(boolean b) {
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.TNC_AGREE, b);
		editor.commit();
	}

	public boolean getTNCAgreed() {
		return prefs.getBoolean(WelrivikUtils.TNC_AGREE, false);
	}

	public void setTravelledTotalDistance(float distance) {
		// The value adds to the stored total instead of replacing it, and zero or negative input
		// leaves the total unchanged. For example, a stored 12.5 plus 3.0 gives 15.5.
		if (distance > 0) {
			Editor editor = prefs.edit();
			float dist = prefs.getFloat(WelrivikUtils.TRAVELLED_DIST, 0);
			dist = dist + distance;
			editor.putFloat(WelrivikUtils.TRAVELLED_DIST, dist);
			editor.commit();
		}

	}

	public float getTravelledTotalDistance() {
		return prefs.getFloat(WelrivikUtils.TRAVELLED_DIST, 0);
	}

	public int getUserReward() {
		// -1 is returned when no reward has been stored.
		return prefs.getInt(WelrivikUtils.USER_REWARD, -1);
	}

	public void setUserReward(int reward) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.USER_REWARD, reward);
		editor.commit();

	}

	public void setUserAchievement(int achievementBadge) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.USER_ACHIEVMENT, achievementBadge);
		editor.commit();

	}

	public int getUserAchievement() {
		// -1 is returned when no badge has been stored.
		return prefs.getInt(WelrivikUtils.USER_ACHIEVMENT, -1);
	}

	public void setUserFacebookId(String string) {
		if (string != null && string.length() != 0) {
			Editor editor = prefs.edit();
			editor.putString(WelrivikUtils.USERFBID, string);
			editor.commit();
		}
	}

	public String getUserFacebookId() {
		return prefs.getString(WelrivikUtils.USERFBID, "");

	}

	public void setUserDistance(String string) {
		// Unlike setTravelledTotalDistance, this replaces the total with the parsed number, so
		// "42.7" stores 42.7. Text that is not a number makes Float.parseFloat throw
		// NumberFormatException before anything is written.
		if (string != null && string.length() != 0) {
			Editor editor = prefs.edit();
			editor.putFloat(WelrivikUtils.TRAVELLED_DIST,
					Float.parseFloat(string));
			editor.commit();
		}
	}

	public void setMeetRewardMilestone(boolean b) {
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.REWARD_MILESTONE, b);
		editor.commit();
	}

	public boolean getMeetRewardMilestone() {
		return prefs.getBoolean(WelrivikUtils.REWARD_MILESTONE, false);
	}

	/**
	 * This boolean is kept under its own key and is independent of the USER_TYPE string that
	 * isMember checks.
	 */
	public void setUserIsMember(boolean b) {
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.USERISMEMBER, b);
		editor.commit();

	}

	public boolean getUserIsMember() {
		return prefs.getBoolean(WelrivikUtils.USERISMEMBER, false);

	}

	/**
	 * The six stream volume pairs that start here hold levels saved before muting. Each getter
	 * returns 0 if nothing was saved.
	 */
	public void setSystemVol(int vol) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.STREAM_VOL, vol);
		editor.commit();
	}

	public int getSystemVol() {
		return prefs.getInt(WelrivikUtils.STREAM_VOL, 0);
	}

	public void setNotVol(int vol) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.STREAM_NOT, vol);
		editor.commit();
	}

	public int getNotVol() {
		return prefs.getInt(WelrivikUtils.STREAM_NOT, 0);
	}

	public void setAlarmVol(int alarmvol) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.STREAM_ALARM, alarmvol);
		editor.commit();
	}

	public int getAlarmVol() {
		return prefs.getInt(WelrivikUtils.STREAM_ALARM, 0);
	}

	public void setRingVol(int ringvol) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.STREAM_RING, ringvol);
		editor.commit();
	}

	public int getRingVol() {
		return prefs.getInt(WelrivikUtils.STREAM_RING, 0);
	}

	public void setMusicVol(int musicvol) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.STREAM_MUSIC, musicvol);
		editor.commit();
	}

	public int getMusicVol() {
		return prefs.getInt(WelrivikUtils.STREAM_MUSIC, 0);
	}

	public void setVoiceVol(int voicevol) {
		Editor editor = prefs.edit();
		editor.putInt(WelrivikUtils.STREAM_VOICE, voicevol);
		editor.commit();
	}

	public int getVoiceVol() {
		return prefs.getInt(WelrivikUtils.STREAM_VOICE, 0);
	}

	/**
	 * This flag records whether the saved volume levels are current. The mute and restore helpers
	 * in WelrivikUtils use it to decide whether to act.
	 */
	public void setAllSoundedMuted(boolean b) {
		Editor editor = prefs.edit();
		editor.putBoolean(WelrivikUtils.ALL_MUTED, b);
		editor.commit();

	}

	public boolean getIsAllSoundMuted() {
		return prefs.getBoolean(WelrivikUtils.ALL_MUTED, false);
	}

	/**
	 * Mailing address, postal code and mobile number are all stored as given and trimmed only when
	 * read.
	 */
	public void setMailingAddress(String val) {
		Editor editor = prefs.edit();
		editor.putString(WelrivikUtils.MAIL_ADDR, val);
		editor.commit();
	}

	public String getMailingAddress() {
		return prefs.getString(WelrivikUtils.MAIL_ADDR, "").trim();
	}

	public void setPostalCode(String val) {
		Editor editor = prefs.edit();
		editor.putString(WelrivikUtils.POSTAL_CODE, val);
		editor.commit();

	}

	public String getPostalCode() {
		return prefs.getString(WelrivikUtils.POSTAL_CODE, "").trim();
	}

	public void setMobileNo(String val) {
		Editor editor = prefs.edit();
		editor.putString(WelrivikUtils.MOB_NO, val);
		editor.commit();

	}

	public String getMobileNo() {
		return prefs.getString(WelrivikUtils.MOB_NO, "").trim();
	}

}
