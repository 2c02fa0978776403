// Stand-in for Google Play services' LocationRequest: how often and how finely fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private float smallestDisplacement = 0f;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public LocationRequest setSmallestDisplacement(float meters) { smallestDisplacement = meters; return this; }
    /**
     * Priority and fastest interval are stored but never read by LocationClient here, unlike the
     * library, which honours them.
     */
    public LocationRequest setPriority(int value) { priority = value; return this; }

    public long getInterval() { return interval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
}
