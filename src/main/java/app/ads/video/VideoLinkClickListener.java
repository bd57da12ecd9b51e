package app.ads.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import app.ads.RewardVideoListenerAdapter;

import com.reyun.tracking.sdk.Tracking;

/**
 * Opens the current ad link if it is a web URL. Once playback has finished (spareFlag 1) it also
 * replaces the video with a still frame and shows the close button.
 */
public class VideoLinkClickListener implements View.OnClickListener{
    public final RewardVideoPlayer videoAd;

    public VideoLinkClickListener(RewardVideoPlayer videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onClick(View v) {
        Log.d("btn", "onClick: 1");
        Log.i("UniSDK_点击跳转", "跳转连接点击事件");
        // Indexed by the static imageIndex. A string that fails Patterns.WEB_URL opens nothing and
        // fires no event.
        if (Patterns.WEB_URL.matcher(videoAd.imageUrls.get(RewardVideoPlayer.imageIndex)).matches()) {
            Tracking.setEvent("event_12");
            Log.i("UniSDK_点击跳转", "matcher跳转连接");
            videoAd.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(videoAd.imageUrls.get(RewardVideoPlayer.imageIndex))));
            if (videoAd.callback != null) {
                ((RewardVideoListenerAdapter) videoAd.callback).onLinkClicked();
            }
        }
        if (RewardVideoPlayer.spareFlag == 1) {
            RewardVideoPlayer.videoImage.setVisibility(View.VISIBLE);
            RewardVideoPlayer.videoView.setVisibility(View.GONE);
            RewardVideoPlayer.timeText.setVisibility(View.GONE);
            RewardVideoPlayer.closeButton.setVisibility(View.VISIBLE);
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            // videoIndex 1 takes the frame from currentPath, otherwise from sdcardVideos at
            // sdcardIndex.
            if (RewardVideoPlayer.videoIndex == 1) {
                media.setDataSource(RewardVideoPlayer.currentPath);
            } else {
                RewardVideoPlayer.videoImage.setVisibility(View.VISIBLE);
                RewardVideoPlayer.videoView.setVisibility(View.GONE);
                RewardVideoPlayer.timeText.setVisibility(View.GONE);
                RewardVideoPlayer.closeButton.setVisibility(View.VISIBLE);

                media = new MediaMetadataRetriever();
                media.setDataSource(RewardVideoPlayer.sdcardVideos.get(RewardVideoPlayer.sdcardIndex));
            }
            // pendingCount is the duration in ms, set on prepare after completion. getFrameAtTime
            // takes microseconds, so 15000 ms gives 14999999 µs, the sync frame just before the
            // end.
            Bitmap bitmap = media.getFrameAtTime((RewardVideoPlayer.pendingCount * 1000) - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            RewardVideoPlayer.videoImage.setImageBitmap(bitmap);
        }


    }
}
