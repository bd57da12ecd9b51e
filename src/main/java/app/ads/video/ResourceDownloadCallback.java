package app.ads.video;

import app.download.DownloadCallback;
import app.download.DownloadThread;

import java.io.File;

/**
 * Result of the spare video download into sparePath. spareDownloadResult becomes 1 on success and
 * 2 on failure, which CloseClickListener reads.
 */
public class ResourceDownloadCallback implements DownloadCallback {
    public final RewardVideoPlayer videoAd;
    public final File file;
    public final String url;

    public ResourceDownloadCallback(RewardVideoPlayer videoAd, File file, String url) {
        this.videoAd = videoAd;
        this.file = file;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        RewardVideoPlayer.spareDownloadResult = 1;
    }

    @Override
    public void onFailure() {
        RewardVideoPlayer.spareDownloadResult = 2;

        // Removes the partial file, then retries the same url only if sparePath is missing. The
        // retry's failure does not retry again.
        if (file.exists()) {
            file.delete();
        }

        if (! new File(videoAd.sparePath).exists()){
            new DownloadThread(this.url, videoAd.sparePath, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    RewardVideoPlayer.spareDownloadResult = 1;
                }

                @Override
                public void onFailure() {
                    RewardVideoPlayer.spareDownloadResult = 2;
                }
            }).start();
        }
    }
}
