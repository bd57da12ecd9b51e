/*
 * Runs when the reward video finishes: it reports play end, then the reward, shows the close
 * button, hides the countdown text, sets playState to 1 and zeroes countdown, so the next prepare
 * while playing starts a fresh one. With no callback none of this happens.
 */
package app.ads.video;

import android.media.MediaPlayer;
import android.view.View;

import app.ads.RewardVideoListenerAdapter;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

public class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
    public final RewardVideoPlayer videoAd;

    public PlaybackCompleteListener(RewardVideoPlayer videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (videoAd.callback != null) {
            BDUniSDKRewardedVideoListener listener = ((RewardVideoListenerAdapter) videoAd.callback).listener;
            if (listener != null) {
                listener.onRewardedVideoAdPlayEnd();
                listener.onReward();
            }
            RewardVideoPlayer.closeButton.setVisibility(View.VISIBLE);
            RewardVideoPlayer.timeText.setVisibility(View.GONE);
            RewardVideoPlayer.playState = 1;  // 1,播放完成
            RewardVideoPlayer.countdown = 0;
        }
    }
}
