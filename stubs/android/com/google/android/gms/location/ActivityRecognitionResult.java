// Stand-in for Google Play services' ActivityRecognitionResult: travels in an Intent as int[] {type, confidence, ...}.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult {
    public static final String EXTRA_ACTIVITIES = "com.google.android.gms.location.EXTRA_ACTIVITIES";

    private final List<DetectedActivity> activities;

    public ActivityRecognitionResult(List<DetectedActivity> activities) {
        this.activities = new ArrayList<DetectedActivity>(activities);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getIntArrayExtra(EXTRA_ACTIVITIES) != null;
    }

    /**
     * The library reads a parcelled result from its own extra. This reads an int array of
     * type/confidence pairs, so only intents built by putInto are understood.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        int[] pairs = intent.getIntArrayExtra(EXTRA_ACTIVITIES);
        List<DetectedActivity> list = new ArrayList<DetectedActivity>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            list.add(new DetectedActivity(pairs[i], pairs[i + 1]));
        }
        return new ActivityRecognitionResult(list);
    }

    /** Puts this result into the intent, as the device's recognizer would; returns the intent. */
    public Intent putInto(Intent intent) {
        int[] pairs = new int[activities.size() * 2];
        for (int i = 0; i < activities.size(); i++) {
            pairs[2 * i] = activities.get(i).getType();
            pairs[2 * i + 1] = activities.get(i).getConfidence();
        }
        return intent.putExtra(EXTRA_ACTIVITIES, pairs);
    }

    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity activity : activities) {
            if (best == null || activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best != null ? best : new DetectedActivity(DetectedActivity.UNKNOWN, 0);
    }

    public List<DetectedActivity> getProbableActivities() {
        return activities;
    }
}
