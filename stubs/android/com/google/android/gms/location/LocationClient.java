// Stand-in for Google Play services' LocationClient: hands on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager manager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        // Unlike the library, connect reports onConnected synchronously, and the failure listener
        // is ignored.
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
        for (LocationListener listener : new ArrayList<LocationListener>(listeners.keySet())) {
            removeLocationUpdates(listener);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override public void onLocationChanged(Location location) { listener.onLocationChanged(location); }
            @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override public void onProviderEnabled(String provider) { }
            @Override public void onProviderDisabled(String provider) { }
        };
        listeners.put(listener, platformListener);
        for (String provider : PROVIDERS) {
            try {
                // Requests go straight to the platform GPS and network providers, unlike the
                // library's fused provider.
                manager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), platformListener, Looper.getMainLooper());
            } catch (IllegalArgumentException | SecurityException noSuchProvider) {
                // the device lacks this provider (or it is not allowed): skip it
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public Location getLastLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location fix = null;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException | SecurityException noSuchProvider) {
                // skip
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }
}
