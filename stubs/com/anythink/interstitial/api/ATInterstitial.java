package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * Stand-in for the TopOn ad network SDK: a load fills at once unless the placement id is empty, and
 * a show uses the filled ad up, reporting what a viewer would see.
 */
public class ATInterstitial {
    public final String placementId;
    public ATInterstitialListener listener;
    public boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (placementId == null || placementId.isEmpty()) {
            listener.onInterstitialAdLoadFail(new AdError("2001"));
            return;
        }
        ready = true;
        // The SDK loads over the network and calls back later; here the listener hears before
        // load() returns.
        listener.onInterstitialAdLoaded();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdClose(info);
    }
}
