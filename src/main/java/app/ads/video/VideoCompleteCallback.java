/*
 * On success the static localPaths list is also rebuilt from the .mp4 files in videoDirPath. On
 * failure the partial file is deleted and one more download from videoUrl may start.
 */
package app.ads.video;

import android.app.Activity;
import android.content.SharedPreferences;

import app.download.DownloadCallback;
import app.download.DownloadThread;

import java.io.File;
import java.util.ArrayList;

/**
 * Result of a reward video download. Success stores downloadResult 1 under "complete_ok", failure
 * stores 2 under "completes_null", both in the "complete" preferences.
 */
public class VideoCompleteCallback implements DownloadCallback {
    public final RewardVideoPlayer videoAd;
    public final Activity activity;
    public final File file;

    public VideoCompleteCallback(RewardVideoPlayer videoAd, Activity activity, File file) {
        this.videoAd = videoAd;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onSuccess() {
        RewardVideoPlayer.downloadResult = 1;
        SharedPreferences complete = this.activity.getSharedPreferences("complete", Activity.MODE_PRIVATE);
        SharedPreferences.Editor complete_edit = complete.edit();
        complete_edit.putInt("complete_ok", RewardVideoPlayer.downloadResult);
        // commit writes synchronously, on whatever thread delivers this callback.
        complete_edit.commit();

        File directory = new File (videoAd.videoDirPath);
        // A new list replaces the old one, so it holds every .mp4 now in the folder, earlier
        // downloads included, in the order listFiles returns.
        RewardVideoPlayer.localPaths = new ArrayList<String>();
        // 获取目录下的所有文件  
        File[] fileList = directory.listFiles();
        for(File mfile:fileList){
                String filePath = mfile.getAbsolutePath();
             // 检查文件扩展名是否为视频格式
                if (filePath.endsWith(".mp4")) {
                    RewardVideoPlayer.localPaths.add(filePath);
                }
        }

    }

    @Override
    public void onFailure() {
        RewardVideoPlayer.downloadResult = 2;
        SharedPreferences complete = activity.getSharedPreferences("complete", Activity.MODE_PRIVATE);
        SharedPreferences.Editor complete_edit = complete.edit();
        // The failure key is separate from the success key, so each keeps its last written value
        // and a later success leaves this one stored.
        complete_edit.putInt("completes_null", RewardVideoPlayer.downloadResult);
        complete_edit.commit();

        // Deleting first means that when file is the localPath file, the check below finds it gone
        // and retries.
        if (file.exists()) {
            file.delete();
        }

        // A retry from videoUrl into localPath is set up only when that file is absent. Its result
        // updates the flags but not the preferences.
        if (! new File(videoAd.localPath).exists()){
            // The retry's own failure starts no further download, so each failure adds at most one
            // extra attempt.
            new DownloadThread(RewardVideoPlayer.videoUrl, videoAd.localPath, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    RewardVideoPlayer.downloadResult = 1;
                }

                @Override
                public void onFailure() {
                    RewardVideoPlayer.downloadResult = 2;
                }
            }).start();
        }

    }
}
