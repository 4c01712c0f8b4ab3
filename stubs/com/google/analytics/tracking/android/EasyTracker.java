/* Stand-in for Google Analytics v3's tracker (a remote service, not rebuilt here): it logs each event and sends nothing. */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance = null;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void send(Map<String, String> params) {
        Log.i("EasyTracker", "event " + params);
    }
}
