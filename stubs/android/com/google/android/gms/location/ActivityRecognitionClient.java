// Stand-in for Google Play services' ActivityRecognitionClient: keeps the PendingIntent the device's recognizer would fire.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class ActivityRecognitionClient {
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private PendingIntent pendingIntent;

    public ActivityRecognitionClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    public void connect() {
        // onConnected runs at once inside connect, unlike the library's asynchronous connect; the
        // failure listener is never called.
        callbacks.onConnected(null);
    }

    public void disconnect() {
        pendingIntent = null;
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        pendingIntent = callbackIntent;
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        pendingIntent = null;
    }
}
