package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TopOn ad network SDK, which no reachable registry serves: it only logs what it is
 * handed under its own tag.
 */
public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init " + appId + " " + appKey);
    }

    public static void setChannel(String channel) {
        Log.i("ATSDK", "channel " + channel);
    }
}
