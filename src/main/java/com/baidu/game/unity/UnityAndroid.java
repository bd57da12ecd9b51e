/*
 * Wraps static UniSDK calls for the float view, interstitials and rewarded videos as instance
 * methods. The constructor creates the UniSDK and keeps it in a static field. The listener setters
 * store callbacks in static fields, and the load methods install forwarding listeners that read
 * those fields each time an event fires. A listener must therefore be set before its events
 * arrive, or forwarding throws NullPointerException.
 */
package com.baidu.game.unity;

import app.ads.InterstitialManager;
import app.ads.RewardVideoManager;

import android.app.Activity;
import android.util.Log;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.UniSDK;

public class UnityAndroid {
    /**
     * All of these are static, so they are shared by every instance, and the latest set or load
     * replaces the earlier one.
     */
    public static BDUniSDKInterstitialListener interstitialListener;
    public static BDUniSDKRewardedVideoListener rewardedVideoListener;
    public static InterstitialManager interstitialLoader;
    public static RewardVideoManager rewardedVideoLoader;
    public static UniSDK sdk;

    /**
     * Each construction replaces the static sdk with a new UniSDK built from these arguments.
     */
    public UnityAndroid(Activity activity, int gravity, int dx, int dy, int ad_version) {
        sdk = new UniSDK(activity, gravity, dx, dy, ad_version);
    }

    public void load() {
        UniSDK.loadFloatView();
    }

    public void show() {
        UniSDK.showFloatView();
    }

    public void hide() {
        UniSDK.hideFloatView();
    }

    public void destroy() {
        UniSDK.destoryFloatView();
    }

    /**
     * Returns the UniSDK readiness result unchanged; the log records only the placement id.
     */
    public boolean isAdReadyInterstitialAd(Activity activity, String placementId) {
        Log.i("UniSDK_isAdReady", "" + placementId);
        if (UniSDK.isAdReadyInterstitialAd(activity, placementId)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAdReadyRewardedVideoAd(Activity activity, String placementId) {
        Log.i("UniSDK_isAdReady", "" + placementId);
        if (UniSDK.isAdReadyRewardVideoAd(activity, placementId)) {
            return true;
        } else {
            return false;
        }
    }

    public void loadInterstitialAd(Activity activity, String placementId) {
        Log.i("UniSDK_loadiAd", "" + placementId);
        // A new manager is built on every load, replacing the one kept from the previous call.
        interstitialLoader = new InterstitialManager(activity, placementId);
        // Each callback reads interstitialListener at event time, so a listener set after loading
        // still receives later events.
        interstitialLoader.init(new BDUniSDKInterstitialListener() {
            @Override
            public void onInterstitialAdClicked() {
                interstitialListener.onInterstitialAdClicked();
            }

            @Override
            public void onInterstitialAdClose() {
                interstitialListener.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdLoadFail(String reason) {
                interstitialListener.onInterstitialAdLoadFail(reason);
            }

            @Override
            public void onInterstitialAdLoaded() {
                interstitialListener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdShow() {
                interstitialListener.onInterstitialAdShow();
            }

            @Override
            public void onInterstitialAdVideoEnd() {
                interstitialListener.onInterstitialAdVideoEnd();
            }

            @Override
            public void onInterstitialAdVideoError(String reason) {
                interstitialListener.onInterstitialAdVideoError(reason);
            }

            @Override
            public void onInterstitialAdVideoStart() {
                interstitialListener.onInterstitialAdVideoStart();
            }
        });
        // The forwarding listener is installed before loading starts, so no early event is missed.
        UniSDK.loadInterstitialAd(activity, placementId);
    }

    public void loadRewardedVideoAd(Activity activity, String placementId) {
        Log.i("UniSDK_loadreAd", "" + placementId);
        // As with interstitials, each call replaces the previous rewarded-video manager.
        rewardedVideoLoader = new RewardVideoManager(activity, placementId);
        // Forwards every rewarded-video event to whichever rewardedVideoListener is current when
        // the event fires.
        rewardedVideoLoader.init(new BDUniSDKRewardedVideoListener() {
            @Override
            public void onReward() {
                rewardedVideoListener.onReward();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                rewardedVideoListener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdFailed(String reason) {
                rewardedVideoListener.onRewardedVideoAdFailed(reason);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedVideoListener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                rewardedVideoListener.onRewardedVideoAdPlayClicked();
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                rewardedVideoListener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(String reason) {
                rewardedVideoListener.onRewardedVideoAdPlayFailed(reason);
            }

            @Override
            public void onRewardedVideoAdPlayStart() {
                rewardedVideoListener.onRewardedVideoAdPlayStart();
            }
        });
        UniSDK.loadRewardVideoAd(activity, placementId);
    }

    public void onInterstitialAdClose() {
        UniSDK.onInterstitialAdClose();
    }

    public void onInterstitialDispalyCountAdd() {
        Log.i("UniSDK_addiAd", "");
        UniSDK.onInterstitialDispalyCountAdd();
    }

    /**
     * True for any non-empty string from isPassAdStrategyLimit: "" gives false and "x" gives true;
     * a null result would throw.
     */
    public boolean adStrategyLimit() {
        if (UniSDK.isPassAdStrategyLimit().equals("")) {
            return false;
        }
        return true;
    }

    public boolean adStrategyShow() {
        if (UniSDK.isAdStrategyShow()) {
            return true;
        }
        return false;
    }

    /**
     * Logs after the call, so the log line appears only if setChannel returns normally.
     */
    public void setChannel(String id) {
        UniSDK.setChannel(id);
        Log.i("UniSDK_setChannel", "" + id);
    }

    /**
     * Replaces the static listener for all instances; it must be non-null before interstitial
     * events arrive.
     */
    public void setInterstitialListener(BDUniSDKInterstitialListener listener) {
        interstitialListener = listener;
    }

    public void setRewardedVideoListener(BDUniSDKRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void showInterstitialAd(Activity activity, String placementId) {
        Log.i("UniSDK_showiAd", "" + placementId);
        UniSDK.showInterstitialAd(activity, placementId);
    }

    /**
     * No readiness check happens here; isAdReadyRewardedVideoAd is a separate call.
     */
    public void showRewardedVideoAd(Activity activity, String placementId) {
        Log.i("UniSDK_showreAd", "" + placementId);
        UniSDK.showRewardVideoAd(activity, placementId);
    }
}
