/*
 * Queues a file download through the system DownloadManager into the app's external Downloads
 * folder with no notification, and keeps the manager and download id in static fields. It also
 * offers helpers that cut a base name from a URL and test whether a path exists.
 */
package app.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ApkDownloader {
    public static DownloadManager downloadManager;
    public static long downloadId;
    public ApkDownloader() {
    }

    public String getFileName(String fileUrl) {
        int index = fileUrl.lastIndexOf("/");
        int dotIndex = fileUrl.lastIndexOf(".");
        if(index != -1&&dotIndex != -1){
            return fileUrl.substring(index+1,dotIndex);
        } else{
            return null;
        }
    }
    public void downloadFile(Context context, String url, String fileName){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 不显示下载界面
        request.setVisibleInDownloadsUi(false);
        request.setShowRunningNotification(false);
        // 下载过程和下载完成后通知栏都不显示通知消息
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // 移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(false);
        // 指定下载文件的存储位置
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "/" + fileName);

        // Static, so each call overwrites the manager and id left by the previous download, and
        // only the latest download can be tracked through them.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 将request添加到队列里
        downloadId = downloadManager.enqueue(request);
    }

    public Boolean fileExists(String filePath) {
        File cacheFile = new File(filePath);
        return cacheFile.exists();
    }


}
