package app.ads.video;

import android.media.MediaPlayer;

public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public PlaybackPreparedListener(RewardVideoPlayer videoAd) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // While playing (playState 0), a countdown starts from the duration only if none is
        // running: 30500 ms gives "30s". After completion (1), the duration in ms is kept for the
        // end frame.
        if (RewardVideoPlayer.playState == 0) {
            if (RewardVideoPlayer.countdown <= 0) {
                RewardVideoPlayer.countdown = mp.getDuration() / 1000;
                RewardVideoPlayer.timeText.setText(RewardVideoPlayer.countdown + "s");
            }
        } else if (RewardVideoPlayer.playState == 1) {
            RewardVideoPlayer.videoDuration = mp.getDuration();
        }
    }
}
