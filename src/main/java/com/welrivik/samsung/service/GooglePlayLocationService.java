/*
 * Keeps a fused location client connected while the service runs and forwards each fix through a
 * local broadcast of WelrivikUtils.LOCATION_RECEIVED with the fix under the "LOCATION" extra. Each
 * start command tears down any earlier client, builds and connects a new one, and onConnected then
 * requests updates at high or balanced accuracy depending on the "gpsflag" extra. Every broadcast
 * re-arms a 20-second timeout, whose runnable can fall back to the newest last-known location from
 * GPS, network or the fused client. A static WelrivikUtils flag is set in onCreate and cleared in
 * onDestroy to mark the service's lifetime.
 */
package com.welrivik.samsung.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welrivik.samsung.utils.WelrivikUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

@SuppressLint("NewApi")
public class GooglePlayLocationService extends Service implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,LocationListener
{

	private LocationClient mLocationClient;
	private static final String TAG = "GooglePlayLocationService";
	/**
	 * Balanced request: an update every 5 s, never faster than every 2 s, and only after at least
	 * 10 m of movement.
	 */
	private static final LocationRequest REQUEST_POWER_ACCURACY = LocationRequest
			.create().setInterval(5000L)
			.setFastestInterval(2000L)
			.setSmallestDisplacement(10f)
			.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	/**
	 * Same timing and displacement as the balanced request, but with high-accuracy priority, used
	 * only when gpsFlag is true.
	 */
	private static final LocationRequest REQUEST_HIGH_ACCURACY = LocationRequest
			.create().setInterval(5000L)
			.setFastestInterval(2000L)
			.setSmallestDisplacement(10f)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Held in onLocationChanged so that setting the flag and broadcasting happen as one step.
	 */
	private final Object locking = new Object();
	/**
	 * Created when the service object is built, which is on the main thread, so the timeout
	 * runnable runs there.
	 */
	private Handler handler = new Handler();
	private boolean NEW_LOCATION_FOUND = false;
	/**
	 * Overwritten only when a start intent carries the extra, so a start without it keeps the
	 * previous accuracy choice.
	 */
	boolean gpsFlag = false;
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		WelrivikUtils.PLAYSERVICERUNNING = true;
		NEW_LOCATION_FOUND = false;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky restart delivers a null intent, which is why null is checked before reading the
		// extra.
		if(intent != null && intent.hasExtra("gpsflag")){
		gpsFlag = intent.getBooleanExtra("gpsflag",false);
		}
        // Creating a new location Client; the one of an earlier start is stopped first
		stopLocationUpdates();
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}

	public GooglePlayLocationService() {
		super();
	}
	
	@Override
	public void onConnected(Bundle arg0) {
		/**
		 * Requesting location updates, with high accuracy when the GPS flag is set
		 */
		
		if(gpsFlag){
			mLocationClient.requestLocationUpdates(REQUEST_HIGH_ACCURACY, this);
		}
		else{
			mLocationClient.requestLocationUpdates(REQUEST_POWER_ACCURACY, this);
		}
		/**
		 * running a timeout runnable to get the last valid location if unable
		 * to fetch the location in some defined time interval
		 **/
		handler.postDelayed(onFusedLocationProviderTimeout,
				20000L);
	}
	
	/**
	 * Location got detected, so we are sending it using a local broadcast
	 **/
	private void sendLocationUsingBroadCast(Location location) {
		// The location may be null when sent from onConnectionFailed, so receivers get a null
		// "LOCATION" extra in that case.
		Intent googlePlayServicIntent = new Intent(
				WelrivikUtils.LOCATION_RECEIVED);
		googlePlayServicIntent.putExtra("LOCATION",
				location);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				googlePlayServicIntent);

		/** resetting the flag and again scheduling timeoutRunnable **/
		handler.removeCallbacks(onFusedLocationProviderTimeout);
		NEW_LOCATION_FOUND = false;
		// Removing the pending callback first keeps a single timeout queued, so the fallback fires
		// 20 s after the latest broadcast rather than after the first one.
		handler.postDelayed(onFusedLocationProviderTimeout,
				20000L);
	}

	@Override
	public void onDisconnected() {
		Log.e(TAG,
				"GooglePlayLocationService Location Provider got disconnected successfully");
		// Stopping the service leads to onDestroy, which removes the timeout and disconnects the
		// client.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is driven only through start commands.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (locking) {
			NEW_LOCATION_FOUND = true;
			sendLocationUsingBroadCast(location);
		}
	}

	Runnable onFusedLocationProviderTimeout = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "location Timeout");
			// If no stale location is found, nothing is broadcast and the timeout is not posted
			// again, since re-arming happens only inside sendLocationUsingBroadCast.
			if (!NEW_LOCATION_FOUND) {
				Location location = getLastBestStaleLocation();
				if (location != null)
					sendLocationUsingBroadCast(location);
			}
		}
	};

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Connection failed: broadcast a null location
		sendLocationUsingBroadCast(null);
	}
	
	/**
	 * Returns the newest of the last known GPS, network and fused fixes, or null if none exist;
	 * the fused fix is only read while the client is connected.
	 */
	public Location getLastBestStaleLocation() {
        Location bestResult = null;
        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Pick the newest of the last known GPS, network and fused locations.
        Location lastFusedLocation = null;
        if(mLocationClient != null && mLocationClient.isConnected())
        lastFusedLocation = mLocationClient.getLastLocation();

        Location gpsLocation = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // When both exist, only a strictly newer GPS time wins, so equal timestamps pick the
        // network fix.
        if (gpsLocation != null && networkLocation != null) {
            if(gpsLocation.getTime() > networkLocation.getTime()) {
                bestResult = gpsLocation;
            } else {
                bestResult = networkLocation;
            }
        }
        else if (gpsLocation != null) {
            bestResult = gpsLocation;
        }
        else if (networkLocation != null) {
            bestResult = networkLocation;
        }
        else if (lastFusedLocation != null) {
            bestResult = lastFusedLocation;
        }

        //if the gps/Network's location is older than the fused location's, Let's go with the latter
        if (bestResult != null && lastFusedLocation != null) {
            // A strictly newer fused fix replaces the choice, e.g. GPS at 1000 ms and network at
            // 800 ms give GPS, then a fused fix at 1500 ms replaces it.
            if(bestResult.getTime() < lastFusedLocation.getTime()) {
                bestResult = lastFusedLocation;
            }
        }

        return bestResult;

    }

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		Log.e(TAG, "onDestroy");
		stopLocationUpdates();
		WelrivikUtils.PLAYSERVICERUNNING = false;
		super.onDestroy();
	}

	/**
	 * Stops the timeout runnable and the client's location updates, and disconnects the client.
	 */
	private void stopLocationUpdates() {
		// The timeout is removed first so it cannot fire against a client that is being torn down.
		handler.removeCallbacks(onFusedLocationProviderTimeout);
		if (mLocationClient != null) {
			// Updates can only be removed from a connected client; disconnect runs in either case.
			if (mLocationClient.isConnected())
				mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();
		}
	}
}
