/*
 * Holds one static instance that owns an ActivityRecognitionClient and a PendingIntent aimed at
 * ActivityRecognizerIntentService. initConnection builds that instance on its first call, then
 * either connects the client, when Play services are available, or removes updates and
 * disconnects. Connecting is asynchronous, so activity updates every 5 s are requested only from
 * onConnected, and mAlreadyConnected records the connection state so that stopUpdate knows whether
 * removal is allowed.
 */
package com.welrivik.samsung.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrivik.samsung.utils.WelrivikUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.ActivityRecognitionClient;

public class GooglePlayServicesForUserActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

/**
 * Google play service listener to track user's activity. 
 * class needed for ActivityRecognitionClient to work
 */


    public static void initConnection(Context context, boolean startUpdate) {
    	  // Overwritten on every call, but only the context of the first call is used to build the
    	  // client and PendingIntent.
    	  mContext = context;
    	  // Later calls reuse the existing instance, so a different context never rebuilds the
    	  // client.
    	  if (mconnectionListener == null){
    	   mconnectionListener = new GooglePlayServicesForUserActivity(context);
    	  }
    	  if(startUpdate)
    		  mconnectionListener.startUpdates(context);
    	else
        mconnectionListener.stopUpdate();
    	 }

	/** Singleton pattern */
	private GooglePlayServicesForUserActivity(Context context) {
		mActivityRecognitionClient = new ActivityRecognitionClient(context, this, this);
		Intent intent = new Intent(context, ActivityRecognizerIntentService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the existing PendingIntent for the same
		// service intent and updates its extras.
		mActivityRecognitionPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns null until initConnection has run once.
	 */
	public static GooglePlayServicesForUserActivity getInstance() {
		return mconnectionListener;
	}

	/** Interval between activity detections */
	private static final int DETECTION_INTERVAL_MILLISECONDS = 5000;

	private static final String TAG = "GooglePlayServicesConnectionListener";

	/** Activity recognition client instance */
	protected ActivityRecognitionClient mActivityRecognitionClient;

	/** Activity recognition client instance callback */
	private PendingIntent mActivityRecognitionPendingIntent;

	/** connection listener */
	private static GooglePlayServicesForUserActivity mconnectionListener;

	private static Context mContext;

	private boolean mAlreadyConnected = false;

	// Implementation of OnConnectionFailedListener
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mAlreadyConnected = false;
		Log.d(TAG, "Connection failed to the service");
	}

	// Implementation of ConnectionCallbacks
	@Override
	public void onConnected(Bundle data) {
		mAlreadyConnected = true;
		Log.d(TAG, "connected successfully with service");
		// Requested here rather than in startUpdates because the client can only take requests
		// once connected.
		mActivityRecognitionClient.requestActivityUpdates(DETECTION_INTERVAL_MILLISECONDS, mActivityRecognitionPendingIntent);
	}
	@Override
	public void onDisconnected() {
		mAlreadyConnected = false;
		Log.d(TAG, "Service gets disconnected");
	}

	private void startUpdates(Context context){
		// When Play services are unavailable nothing connects, so onConnected never runs and no
		// updates are requested.
		if (WelrivikUtils.isGooglePlayServicesAvailable(context)) {
		Log.d(TAG, "Google play services is available connecting to service");
			mActivityRecognitionClient.connect();
		}
	}

	private void stopUpdate(){
		Log.d(TAG, "activity recognization update stoped");
		// Updates can be removed only from a connected client.
		if (mAlreadyConnected)
			mActivityRecognitionClient.removeActivityUpdates(mActivityRecognitionPendingIntent);
		// Disconnect is called even if the client never connected.
		mAlreadyConnected = false;
		mActivityRecognitionClient.disconnect();
	}

}
