package app.ads.interstitial;

import android.app.Activity;
import android.graphics.BitmapFactory;

/**
 * Downloads one image, saves it as a JPEG under DATA, then notifies ImageUtils.callback. Results
 * pass through ImageUtils' static fields, which all running tasks share.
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
            ImageUtils.imageBytes = ImageUtils.downloadBytes(imageUrl);

            if (ImageUtils.imageBytes != null) {
                ImageUtils.bitmap= BitmapFactory.decodeByteArray(ImageUtils.imageBytes, 0, ImageUtils.imageBytes.length);
                ImageUtils.saveBitmap(ImageUtils.bitmap, "Image",activity);

                if (ImageUtils.callback != null) {
                    // Callback exceptions are caught here, so they are only logged.
                    try {
                        ImageUtils.callback.onImageReady(ImageUtils.imageBytes);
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
