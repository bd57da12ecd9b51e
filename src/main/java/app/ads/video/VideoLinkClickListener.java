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

import java.io.IOException;

/**
 * Opens the current ad link if it is a web URL. Once playback has finished (playState 1) it also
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
            Uri uri = Uri.parse(videoAd.imageUrls.get(RewardVideoPlayer.imageIndex));
            // A link without a scheme, such as a bare domain, opens as http.
            videoAd.activity.startActivity(new Intent("android.intent.action.VIEW", uri.getScheme() == null ? Uri.parse("http://" + uri) : uri));
            if (videoAd.callback != null) {
                ((RewardVideoListenerAdapter) videoAd.callback).onLinkClicked();
            }
        }
        if (RewardVideoPlayer.playState == 1) {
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

                // The first retriever is unused here, so it is released before the second.
                try {
                    media.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                media = new MediaMetadataRetriever();
                media.setDataSource(RewardVideoPlayer.sdcardVideos.get(RewardVideoPlayer.sdcardIndex));
            }
            // videoDuration is in ms, set on prepare after completion. getFrameAtTime
            // takes microseconds, so 15000 ms gives 14999999 µs, the sync frame just before the
            // end.
            Bitmap bitmap = media.getFrameAtTime((RewardVideoPlayer.videoDuration * 1000) - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            RewardVideoPlayer.videoImage.setImageBitmap(bitmap);
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }
}
