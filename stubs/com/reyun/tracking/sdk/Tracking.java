package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the TrackingIO analytics SDK, which no reachable registry serves: it logs each call
 * under its own tag and sends nothing anywhere.
 */
public class Tracking {
    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        Log.i("Tracking", "init " + appKey + " " + channelId);
    }

    public static void setEvent(String eventName) {
        Log.i("Tracking", "event " + eventName);
    }
}
