/*
 * On any playback error, stops the shared video view and closes the dialog, reporting nothing;
 * returning true keeps MediaPlayer from also calling the completion listener.
 */
package app.ads.video;

import android.media.MediaPlayer;

public class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    public PlaybackErrorListener(RewardVideoPlayer videoAd) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        RewardVideoPlayer.videoView.stopPlayback();
        RewardVideoPlayer.dialog.dismiss();
        return true;
    }
}
