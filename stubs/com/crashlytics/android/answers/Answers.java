// Stand-in for the Answers kit of the Fabric SDK: an event is sent by writing its name to the log.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers {

    private static final String TAG = "Answers";

    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        // Only writes the event name to the log, unlike the real kit, which sends the event to the
        // Answers service.
        Log.i(TAG, event.name);
    }
}
