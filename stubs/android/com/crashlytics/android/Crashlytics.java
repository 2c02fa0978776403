// Stand-in for Crashlytics: the crash-report service; here it reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
