package app.ads.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Downloads one image, saves it as a JPEG under DATA, then notifies ImageUtils.callback. Each task
 * keeps its own bytes and bitmap, so tasks running at once don't mix their images.
 */
public final class ImageDownloadTask implements Runnable {
    public final String imageUrl;
    public final Activity activity;

    public ImageDownloadTask(String imageUrl, Activity activity) {
        this.imageUrl = imageUrl;
        this.activity = activity;

    }

    @Override
    public void run() {
        try {
            byte[] imageBytes = ImageUtils.downloadBytes(imageUrl);

            if (imageBytes != null) {
                Bitmap bitmap= BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                ImageUtils.saveBitmap(bitmap, "Image",activity);

                if (ImageUtils.callback != null) {
                    // Callback exceptions are caught here, so they are only logged.
                    try {
                        ImageUtils.callback.onImageReady(imageBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
