package app.ads.video;

import android.media.MediaPlayer;

public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public PlaybackPreparedListener(RewardVideoPlayer videoAd) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // While playing (spareFlag 0), a countdown starts from the duration only if none is
        // running: 30500 ms gives "30s". After completion (1), the duration in ms is kept for the
        // end frame.
        if (RewardVideoPlayer.spareFlag == 0) {
            if (RewardVideoPlayer.retryCount <= 0) {
                RewardVideoPlayer.retryCount = mp.getDuration() / 1000;
                RewardVideoPlayer.timeText.setText(RewardVideoPlayer.retryCount + "s");
            }
        } else if (RewardVideoPlayer.spareFlag == 1) {
            RewardVideoPlayer.pendingCount = mp.getDuration();
        }
    }
}
