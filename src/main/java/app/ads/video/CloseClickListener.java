/*
 * Handles the reward video close button: reports the close, resets playState, dismisses the
 * dialog, then, when online, advances to the next title URL and prepares that video as the spare
 * under videoDir. A missing file starts a DownloadThread whose ResourceDownloadCallback later sets
 * spareDownloadResult; an existing file marks it 1 at once. Offline it reports failure 1105.
 */
package app.ads.video;

import android.view.View;
import android.widget.Toast;

import app.ads.NetworkChecker;
import app.ads.RewardVideoListenerAdapter;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

import app.download.DownloadThread;

import java.io.File;

public class CloseClickListener implements View.OnClickListener {
    public final RewardVideoPlayer videoAd;

    public CloseClickListener(RewardVideoPlayer videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onClick(View v) {
        // All the work, including dismissing the dialog, is skipped when callback is null.
        if (videoAd.callback != null) {
            BDUniSDKRewardedVideoListener listener = ((RewardVideoListenerAdapter) videoAd.callback).listener;
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
            // Back to the playing state, so the next prepare starts a fresh countdown.
            RewardVideoPlayer.playState = 0;  // 0,正在播放
            RewardVideoPlayer.dialog.dismiss();
            if (NetworkChecker.isNetworkAvailable(videoAd.activity)) {
                // Round-robin over titles: with 3 entries titleIndex goes 1, 2, 0, 1.
                RewardVideoPlayer.titleIndex++;
                RewardVideoPlayer.titleIndex = RewardVideoPlayer.titleIndex < videoAd.titles.size() ? RewardVideoPlayer.titleIndex : 0;
                final String url = videoAd.titles.get(RewardVideoPlayer.titleIndex);
                // The file name is the text after the last slash: ".../a/b.mp4" gives "b.mp4";
                // with no slash, lastIndexOf gives -1 and the whole URL is kept.
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                videoAd.sparePath = RewardVideoPlayer.videoDir + File.separator + fileName;
                File file = new File(videoAd.sparePath);

                if (!file.exists()) {
                    DownloadThread thread = new DownloadThread(url, videoAd.sparePath, new ResourceDownloadCallback(videoAd, file, url));
                    // spareDownloadResult still holds the previous download's result here, since
                    // the new thread starts only below.
                    if (RewardVideoPlayer.spareDownloadResult == 1 && !videoAd.sparePath.isEmpty()) {
                        if (videoAd.callback != null) {
                            BDUniSDKRewardedVideoListener loadedListener = ((RewardVideoListenerAdapter) videoAd.callback).listener;
                            if (loadedListener != null) {
                                loadedListener.onRewardedVideoAdLoaded();
                            }
                        }
                    } else if (RewardVideoPlayer.spareDownloadResult == 2 && !videoAd.sparePath.isEmpty()) {
                        if (videoAd.callback != null) {
                            BDUniSDKRewardedVideoListener failedListener = ((RewardVideoListenerAdapter) videoAd.callback).listener;
                            if (failedListener != null) {
                                // Code 1104 reports that the previous spare download failed.
                                failedListener.onRewardedVideoAdFailed("1104");
                            }
                        }
                    }
                    thread.start();
                } else {
                    // A file already on disk counts as a successful download, with no listener
                    // notified.
                    RewardVideoPlayer.spareDownloadResult = 1;
                }
            } else {
                Toast.makeText(videoAd.activity, "没有网络连接，请重试", Toast.LENGTH_SHORT).show();
                if (videoAd.callback != null) {
                    BDUniSDKRewardedVideoListener failedListener = ((RewardVideoListenerAdapter) videoAd.callback).listener;
                    if (failedListener != null) {
                        failedListener.onRewardedVideoAdFailed("1105");
                    }
                }
            }
        }
    }
}
