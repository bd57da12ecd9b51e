/*
 * Events the game receives about a rewarded video; the failure callbacks carry a reason string,
 * such as "1201".
 */
package com.baidu.game.unisdk;

/**
 * 激励视频回调
 */
public interface BDUniSDKRewardedVideoListener {
    void onReward();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailed(String reason);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(String reason);

    void onRewardedVideoAdPlayStart();
}
