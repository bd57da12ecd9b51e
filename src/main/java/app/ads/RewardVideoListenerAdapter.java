/*
 * Adapts the backup video player's callbacks to the game's rewarded-video listener: a link click
 * becomes onRewardedVideoAdPlayClicked and a load becomes onRewardedVideoAdLoaded. Either event is
 * dropped when the adapter was built without a listener.
 */
package app.ads;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

import app.ads.video.RewardVideoPlayer;

/**
 * 将备用视频的回调转发给百度sdk激励视频回调
 */
public class RewardVideoListenerAdapter implements RewardVideoPlayer.RewardCallback {
    /**
     * Only clicks and loads reach the listener from the backup player. Other events are not
     * forwarded here.
     */
    public final BDUniSDKRewardedVideoListener listener;

    public RewardVideoListenerAdapter(BDUniSDKRewardedVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLinkClicked() {
        if(listener!= null){
            listener.onRewardedVideoAdPlayClicked();
        }
    }

    @Override
    public void onAdLoaded() {
        if (listener!= null){
            listener.onRewardedVideoAdLoaded();
        }
    }
}
