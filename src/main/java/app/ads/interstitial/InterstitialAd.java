/*
 * Loads and shows a full-screen image interstitial built from an AdConfig item list. load records
 * the item links and, on first use, starts one download thread per item image; each saved image
 * sets imageReady and reports loaded. show consumes imageReady, lists the image files in the
 * external DATA folder, rotates to the next one, displays it in a dialog and wires close and click
 * to the wrapped listener. Most state is static and so shared across instances, but links and
 * linkIndex belong to the instance, and only load fills links, so show needs load called first on
 * the same object.
 */
package app.ads.interstitial;

import app.ads.InterstitialListenerWrapper;
import app.ads.NetworkChecker;

import app.config.AdConfig;
import app.config.AdItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.R;
import com.baidu.game.unisdk.UniSDK;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告
 */
public class InterstitialAd {

    /**
     * The dialog last built by show; the close handler reads this field when clicked, so a newer
     * show replaces what close dismisses.
     */
    public static AlertDialog adDialog;
    /**
     * Assigned by load even when null, before its null check; hasLocalImages reads it.
     */
    public static Activity activity;


    /**
     * Set true through setImageReady and reset by show, so each ready state allows exactly one
     * show.
     */
    public static boolean imageReady = false;

    public static boolean hasCache = false;

    /**
     * Item links in config order, so index i pairs with item i.
     */
    public List<String> links;

    public static int imageIndex = 0;

    public int linkIndex = 0;

    /**
     * Each notification casts this to InterstitialListenerWrapper and reads its listener field, so
     * it must be that type.
     */
    public static InterstitialListener listener;

    /**
     * Fires event_5, then, when online, either starts the image downloads (until one is saved) or
     * reports loaded at once. Offline it reports failure 1304. An empty item list reports nothing.
     */
    public void load(Activity activity, final AdConfig config) {

        InterstitialAd.activity = activity;
        if (activity == null) {
            return;
        }

        // Tracked on every load with a non-null activity, before the network check.
        Tracking.setEvent("event_5");

        if (NetworkChecker.isNetworkAvailable(activity)) {
            // The "isReader" flag in the "whetherOne" preferences is written once an image is saved,
            // so later loads skip downloading, and a run whose downloads all fail downloads again.
            final SharedPreferences sp = activity.getSharedPreferences("whetherOne", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            String isReader = sp.getString("isReader", "");

            // Rebuilt only on online loads; an offline load keeps the previous list.
            links = new ArrayList<>();
            for (int j = 0; j < config.items.size(); j++) {
                links.add(config.items.get(j).link);
            }
            List<AdItem> list = config.items;
                if (list.size() > 0) {
                    if(isReader == null || isReader == ""){

                        // Runs once per finished download, so the loaded event can be reported
                        // once per item. Set before the downloads start, so none finishes unheard.
                        ImageUtils.callback = new ImageUtils.ImageCallback() {
                            @Override
                            public void onImageReady(byte[] imageBytes) {
                                editor.putString("isReader", "true");
                                editor.commit();
                                // This runs on the download thread, not the UI thread, so
                                // onInterstitialAdLoaded is delivered there.
                                setImageReady(true);
                                if (listener != null) {
                                    BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                                    if (bdUniSDKListener != null) {
                                        bdUniSDKListener.onInterstitialAdLoaded();
                                    }
                                }
                            }
                        };

                        if (list.size() > 0) {
                            // One thread per item, all started together; they finish in any order,
                            // and each saved file gets a random name.
                            for (int i = 0; i < list.size(); i++) {
                                String imageUrl = list.get(i).imageUrl;
                                new Thread(new ImageDownloadTask(imageUrl, activity)).start();
                            }
                        }
                    }else{
                        // Cached path: readiness and loaded are reported synchronously on the
                        // caller's thread, without checking the folder.
                        setImageReady(true);
                        if (listener != null) {
                            BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                            if (bdUniSDKListener != null) {
                                bdUniSDKListener.onInterstitialAdLoaded();
                            }
                        }
                    }
                }

        } else {
            // Offline: a toast plus error code 1304; readiness and links stay as they were.
            Toast.makeText(activity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                if (bdUniSDKListener != null) {
                    bdUniSDKListener.onInterstitialAdLoadFail("1304");
                }

            }
        }
    }


    public void show(Activity activity) {

               if (activity == null) {
            return;
        }
        Tracking.setEvent("event_6");
        // Readiness is consumed here, so a second show without a new ready state takes the failure
        // branch.
        if (imageReady) {
            imageReady = false;

            View adView = LayoutInflater.from(activity).inflate(R.layout.activity_intersitital, null);

            ImageView imageView = adView.findViewById(R.id.bdinterstital_image_Show);


            final ImageView closeImageView = adView.findViewById(R.id.Btn_Close_Show);


            List<String>   imageFilePaths = new ArrayList<>();

            // The same folder that saveBitmap writes to, listed afresh on each show, so files
            // saved after load are included.
            File directory = new File(activity.getExternalFilesDir("").getAbsolutePath() + "/DATA");
            // 检查目录是否存在
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    // 检查文件扩展名是否为图片格式
                    if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                        imageFilePaths.add(filePath);
                    }
                }
            }

            imageIndex++;
            // Advances before use, wrapping at the file count: with 3 files successive shows pick
            // 1, 2, 0, 1; with one file it stays 0.
            imageIndex = imageIndex >= imageFilePaths.size() ? 0 : imageIndex;
            // The link at the shown image's index.
            linkIndex = imageIndex;
            // Falls back to link 0 when there are more images than links: 4 files, 3 links and
            // imageIndex 3 give linkIndex 0.
            linkIndex = linkIndex < links.size() ? linkIndex : 0;


            Bitmap bitmap = BitmapFactory.decodeFile(imageFilePaths.get(imageIndex));

            imageView.setImageBitmap(bitmap);


            // The dialog is shown before its content is set because AlertDialog installs its own
            // layout on first show; setting the view afterwards replaces it, and the window is
            // then stretched to full screen.
            adDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
            Tracking.setEvent("event_7");
            adDialog.show();
            Window window = adDialog.getWindow();
            window.setContentView(adView);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


            // Close notifies the wrapped listener and UniSDK only when listener is set, but
            // dismisses the dialog in every case.
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                        if (bdUniSDKListener != null) {
                            bdUniSDKListener.onInterstitialAdClose();
                        }
                        UniSDK.onInterstitialAdClose();
                    }
                    adDialog.dismiss();
                }
            });

            // A click reports to the listener, tracks event_8, then opens the link at linkIndex as
            // read at click time, which a later show may have changed.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                        if (bdUniSDKListener != null) {
                            bdUniSDKListener.onInterstitialAdClicked();
                        }
                    }
                    Tracking.setEvent("event_8");
                    Uri uri = Uri.parse(links.get(linkIndex));
                    // A link without a scheme, such as a bare domain, opens as http.
                    activity.startActivity(new Intent("android.intent.action.VIEW", uri.getScheme() == null ? Uri.parse("http://" + uri) : uri));
                }
            });

            // Reported after the dialog is visible; UniSDK's strategy and display count calls run
            // only when listener is set.
            if (listener != null) {
                BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                if (bdUniSDKListener != null) {
                    bdUniSDKListener.onInterstitialAdShow();
                }
                UniSDK.isAdStrategyShow();
                UniSDK.onInterstitialDispalyCountAdd();
            }
        } else {
            // Without readiness two codes go out in order: load failure 1301, then video error
            // 1303.
            Toast.makeText(activity, "load失败", Toast.LENGTH_SHORT).show();
            if (listener != null) {

                BDUniSDKInterstitialListener bdUniSDKListener = ((InterstitialListenerWrapper) listener).listener;
                if (bdUniSDKListener != null) {
                    bdUniSDKListener.onInterstitialAdLoadFail("1301");
                    bdUniSDKListener.onInterstitialAdVideoError("1303");
                }
            }
        }
    }

    /**
     * Returns the value it stores, so a caller can use the call inline.
     */
    public static boolean setImageReady(boolean ready) {
        imageReady = ready;
        return ready;
    }

    public interface InterstitialListener {
    }

    /**
     * Scans the DATA folder for any image file, using the activity stored by load, so load must
     * have run first with a non-null activity. This method only ever sets hasCache to true, so
     * after one positive result it keeps returning true.
     */
    public boolean hasLocalImages() {

        File directory = new File(activity.getExternalFilesDir("").getAbsolutePath() + "/DATA");
        // 检查目录是否存在
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                // 检查文件扩展名是否为图片格式
                if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                    hasCache = true;
                }
            }
        }
        return hasCache;
    }



}
