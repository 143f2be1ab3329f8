package app.core;

import android.util.Log;

/**
 * Records analytics events; here they go to the log under the tag "EventTracker".
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String category, String action, boolean realtime) {
        Log.i(TAG, category + " " + action);
    }

    public void track(String category, String action, String label, boolean realtime) {
        Log.i(TAG, category + " " + action + " " + label);
    }
}
