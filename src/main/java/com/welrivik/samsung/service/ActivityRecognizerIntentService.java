/*
 * Receives activity-recognition intents and pushes the most probable detected activity, as a type
 * and confidence pair, onto the shared device-status stack in WelrivikUtils. Each delivered intent
 * first sets up a date formatter with a fixed pattern, then reads the recognition result if the
 * intent carries one.
 */
package com.welrivik.samsung.service;

import android.app.IntentService;
import android.content.Intent;

import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.DeviceStatus;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivityRecognizerIntentService extends IntentService {
	private static final String LOG_DELIMITER = ";;";
	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private SimpleDateFormat mDateFormat;

	public ActivityRecognizerIntentService() {
		super("ActivityRecognitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			mDateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fixed pattern gives four-digit year, month and day, then 24-hour hours, minutes and
		// seconds.
		mDateFormat.applyPattern(DATE_FORMAT_PATTERN);
		mDateFormat.applyLocalizedPattern(mDateFormat.toLocalizedPattern());
		// Intents without a recognition result add nothing to the stack.
		if(ActivityRecognitionResult.hasResult(intent)){
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
			// Only the top activity is kept; the lower-ranked candidates in the result are
			// dropped.
			DetectedActivity detectedActivity = result.getMostProbableActivity();
			WelrivikUtils.DEVICE_STATUS_STACK.add(new DeviceStatus(detectedActivity.getType(), detectedActivity.getConfidence()));
		}
	}
	
	private void logActivityRecognitionResult(ActivityRecognitionResult result){
		List<DetectedActivity> probableActivities = result.getProbableActivities();
		for(DetectedActivity detectedActivity : probableActivities){
			int activityType = detectedActivity.getType();
			int confidence = detectedActivity.getConfidence();
			String timestamp = mDateFormat.format(new Date());
		}
	}
}
