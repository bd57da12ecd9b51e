/*
 * Downloads one URL to a local file with an HTTP GET on its own thread and tells an optional
 * callback whether it worked. Work starts only when start() is called, and the callbacks fire on
 * this download thread, not on the caller's thread.
 */
package app.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadThread extends Thread {
    public final String savePath;
    public final DownloadCallback callback;
    public final String url;

    /**
     * Only stores the arguments; no network or file work happens until run.
     */
    public DownloadThread(final String url, final String savePath, final DownloadCallback callback) {
        this.url = url;
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            // The 4000 ms limit applies only to connecting.
            conn.setConnectTimeout(4000);
            conn.setRequestMethod("GET");
            conn.connect();
            File file = new File(this.savePath);
            // createNewFile throws IOException when the parent directory does not exist, which
            // ends in onFailure.
            if (!file.exists()) {
                file.createNewFile();
            }
            // The file is opened, and truncated, before the status is checked. A non-200 response
            // closes it and reports failure.
            FileOutputStream outputStream = new FileOutputStream(file);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                // Copies in 10 KB chunks, writing only the len bytes actually read.
                byte[] array = new byte[10240];
                while (true) {
                    int len = bis.read(array);
                    // End of stream closes the streams and reports success exactly once, then
                    // returns.
                    if (len == -1) {
                        outputStream.close();
                        inputStream.close();
                        bis.close();
                        if (this.callback != null) {
                            this.callback.onSuccess();
                        }
                        Log.i("Down", "下載成功");
                        return;
                    }
                    outputStream.write(array, 0, len);
                }
            }
            // A non-200 status, such as 404, is turned into IOException "HTTP 404" so it shares
            // the failure path below.
            outputStream.close();
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode());
        } catch (Exception ex) {
            Log.i("Down", "下載失敗:" + ex.getMessage());
            if (this.callback != null) {
                this.callback.onFailure();
            }
            ex.printStackTrace();
        }
    }

}
