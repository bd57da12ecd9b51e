/*
 * Events the game receives about an interstitial ad; the failure callbacks carry a reason string,
 * such as "1304".
 */
package com.baidu.game.unisdk;

/**
 * 插屏广告回调
 */
public interface BDUniSDKInterstitialListener {
    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdLoadFail(String reason);

    void onInterstitialAdLoaded();

    void onInterstitialAdShow();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(String reason);

    void onInterstitialAdVideoStart();
}
