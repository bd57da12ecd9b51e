/*
 * Fetches an image URL into a byte array, then writes a bitmap as a uniquely named JPEG under the
 * app's external files DATA folder and announces that file to the media scanner. The static
 * callback is the hook each download task calls once its bytes arrive. It is shared by all
 * downloads in the process, so it must be set before they start.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public  class ImageUtils {
    public static ImageCallback callback;

    /**
     * Only a 200 response yields bytes; any other status returns null, which callers treat as no
     * image. The body is copied in 1024-byte chunks until read returns -1.
     */
    public static byte[] downloadBytes(String imageUrl) throws IOException {
        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only the connect phase is bounded here, at 5000 ms; no read timeout is set.
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        InputStream inputStream = connection.getInputStream();

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.close();
            inputStream.close();

            return outputStream.toByteArray();
        }

        return null;
    }


    public static void saveBitmap(Bitmap bitmap, String bitName, Activity activity) throws IOException {
        String fileName;
        File file;
        // A random UUID name makes each save add a new file rather than overwrite an earlier one,
        // so the folder grows by one file per save.
        fileName = UUID.randomUUID().toString() + ".jpg";
        // 保存文件的路径
        File directory=new File(activity.getExternalFilesDir("").getAbsolutePath()+"/DATA");

        if(!directory.exists()){
            directory.mkdirs();
        }
        file =new File(directory+"/"+fileName);

        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // JPEG at quality 80 on the 0 to 100 scale; the stream is flushed before closing so the
        // buffered bytes reach the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        // The media scanner broadcast lets the saved file be picked up by the system media index.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        activity.sendBroadcast(intent);
    }

    public interface ImageCallback {
        void onImageReady(byte[] imageBytes);
    }
}
