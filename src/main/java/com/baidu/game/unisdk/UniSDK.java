/*
 * Exposes the plug-in's entry points as static methods over shared static state. The constructor
 * records the activity, floating-view position and ad_version, starts TopOn and TrackingIO, and
 * loads the ad config into NetworkChecker.adCache. Ad calls hop to the UI thread and hand off to a
 * new InterstitialManager or RewardVideoManager on each call. The display counters, the last close
 * time and adCache together decide whether an ad may show and from which source. The floating view
 * needs loadFloatView before showFloatView, hideFloatView or destoryFloatView, since those
 * dereference floatingView.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.anythink.core.api.ATSDK;
import com.reyun.tracking.sdk.Tracking;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import app.ads.ApkDownloader;
import app.ads.FloatingViewHolder;
import app.ads.InterstitialManager;
import app.ads.NetworkChecker;
import app.ads.RewardVideoManager;
import app.ads.interstitial.ImageUtils;
import app.config.AdConfig;
import app.config.AdItem;
import app.download.DownloadCallback;
import app.download.DownloadThread;

/**
 * Everything is static: the last construction sets the activity, the floating view's place and the
 * ad source for every caller.
 */
public class UniSDK {
    /**
     * Read only when the constructor runs, so callers change it before construction.
     */
    public static String ADCONFIG_URL = Param.ADCONFIG_URL;
    public static Activity activity;
    public static int gravity;
    public static int dx;
    public static int dy;
    public static int ad_version;
    /**
     * Null until loadFloatView's UI work runs, and null again after destoryFloatView.
     */
    public static FloatingViewHolder floatingView;
    /**
     * Raised by the DispalyCountAdd methods and compared with the limits from adCache; nothing
     * here resets them.
     */
    public static int interstitialDisplayCount = 0;
    public static int rewardVideoDisplayCount = 0;
    /**
     * Milliseconds since the epoch; 0 means no interstitial has closed yet, which passes any
     * interval.
     */
    public static long interstitialCloseTime = 0;
    /**
     * 广告源: "topon", "内部填充" or "3"; "" shows nothing.
     */
    public static String adSourceNameResult = "";

    /**
     * Initialises TopOn and TrackingIO, then fetches the ad config on the calling thread, so the
     * loads that follow find it.
     */
    public UniSDK(Activity activity, int gravity, int dx, int dy, int ad_version) {
        // Assigned before the SDK inits and the config fetch, so everything afterwards sees this
        // activity and layout.
        UniSDK.activity = activity;
        UniSDK.gravity = gravity;
        UniSDK.dx = dx;
        UniSDK.dy = dy;
        UniSDK.ad_version = ad_version;
        ATSDK.init(activity, Param.TOPON_APPID, Param.TOPON_APPKEY);
        Tracking.initWithKeyAndChannelId(activity.getApplication(), Param.TRACKINGIO_APPKEY, Param.TRACKINGIO_CHANNELID);
        // The config is saved as adconfig.json in the app's external files directory and read back
        // from there.
        final File configFile = new File(activity.getExternalFilesDir(""), "adconfig.json");
        // Calling run() directly keeps the download and its callback inside this constructor, so a
        // slow backend delays the constructor's return.
        new DownloadThread(ADCONFIG_URL, configFile.getAbsolutePath(), new DownloadCallback() {
            @Override
            public void onSuccess() {
                try {
                    // Reads the whole file into a buffer sized by the file's length, then decodes
                    // it as UTF-8.
                    byte[] json = new byte[(int) configFile.length()];
                    DataInputStream input = new DataInputStream(new FileInputStream(configFile));
                    input.readFully(json);
                    input.close();
                    // adCache is replaced only when the JSON parses; otherwise the earlier config
                    // stays in place.
                    NetworkChecker.adCache = new AdConfig(new String(json, "UTF-8"));
                } catch (Exception e) {
                    Log.i("UniSDK_adConfig", "解析失败:" + e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // On failure adCache keeps whatever it held, for example the empty AdConfig the
                // tests install.
                Log.i("UniSDK_adConfig", "下载失败:" + ADCONFIG_URL);
            }
        }).run();
    }

    /**
     * Each call builds a fresh manager on the UI thread; Activity.runOnUiThread runs the work at
     * once when called on that thread and posts it otherwise.
     */
    public static void loadInterstitialAd(final Activity activity, final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new InterstitialManager(activity, placementId).loadAd(NetworkChecker.adCache);
            }
        });
    }

    /**
     * Runs on the caller's thread with a brand-new manager, so readiness has to come from state
     * outside these instances.
     */
    public static boolean isAdReadyInterstitialAd(Activity activity, String placementId) {
        return new InterstitialManager(activity, placementId).isAdReady();
    }

    public static void showInterstitialAd(final Activity activity, final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new InterstitialManager(activity, placementId).showAd();
            }
        });
    }

    public static void loadRewardVideoAd(final Activity activity, final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RewardVideoManager(activity, placementId).loadAd();
            }
        });
    }

    public static boolean isAdReadyRewardVideoAd(Activity activity, String placementId) {
        return new RewardVideoManager(activity, placementId).isAdReady();
    }

    public static void showRewardVideoAd(final Activity activity, final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RewardVideoManager(activity, placementId).showAd();
            }
        });
    }

    /**
     * Each call adds one display toward interstitialLimit.
     */
    public static void onInterstitialDispalyCountAdd() {
        interstitialDisplayCount++;
    }

    public static void onRewardVideoDispalyCountAdd() {
        rewardVideoDisplayCount++;
    }

    /**
     * Marks the start of the gap that isPassAdStrategyLimit measures against interval.
     */
    public static void onInterstitialAdClose() {
        interstitialCloseTime = System.currentTimeMillis();
    }

    /**
     * With interstitialLimit 2, counts of 0 and 1 give true and 2 gives false; a config without
     * the key leaves the limit at Integer.MAX_VALUE.
     */
    public static boolean isAdStrategyShow() {
        return interstitialDisplayCount < NetworkChecker.adCache.interstitialLimit;
    }

    /**
     * "" while fewer than interval seconds have passed since the last interstitial closed.
     */
    public static String isPassAdStrategyLimit() {
        // interval is widened to long before multiplying. With interval 60 the gap must reach
        // 60000 ms, so a close 59 s ago gives "" and one 60 s ago passes.
        if (System.currentTimeMillis() - interstitialCloseTime < NetworkChecker.adCache.interval * 1000L) {
            return "";
        }
        return adSourceName();
    }

    public static void interstitialSourceLimit() {
        // Stores the result instead of returning it; "" here means the display limit is used up.
        adSourceNameResult = interstitialDisplayCount < NetworkChecker.adCache.interstitialLimit ? adSourceName() : "";
    }

    /**
     * With rewardVideoLimit 0 the first check already fails, so no rewarded video gets a source.
     */
    public static void rewardVideoSourceLimit() {
        adSourceNameResult = rewardVideoDisplayCount < NetworkChecker.adCache.rewardVideoLimit ? adSourceName() : "";
    }

    /**
     * ad_version 1 is TopOn, 2 the backup ads (内部填充), 3 TopOn or the backup when TopOn is not
     * ready.
     */
    private static String adSourceName() {
        // Any ad_version other than 1 or 2, not only 3, falls through to "3".
        if (ad_version == 1) {
            return "topon";
        } else if (ad_version == 2) {
            return "内部填充";
        }
        return "3";
    }

    /**
     * Passes the channel on to the ad SDK unchanged.
     */
    public static void setChannel(String id) {
        ATSDK.setChannel(id);
    }

    /**
     * Builds the view and its window params on the UI thread but does not attach them;
     * showFloatView adds the view to the window.
     */
    public static void loadFloatView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageView imageView = new ImageView(activity);
                floatingView = new FloatingViewHolder();
                floatingView.view = imageView;
                floatingView.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                // Gravity, dx and dy come from the last construction, and x and y are offsets from
                // the edge the gravity picks.
                floatingView.layoutParams.gravity = gravity;
                floatingView.layoutParams.x = dx;
                floatingView.layoutParams.y = dy;
                floatingView.windowManager = activity.getWindowManager();
                // With no backup items the holder still exists, so a later show attaches an empty
                // view with no click action.
                if (NetworkChecker.adCache.items.isEmpty()) {
                    return;
                }
                // Only the first item is used for the floating view.
                final AdItem item = NetworkChecker.adCache.items.get(0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 下载推广的APK，已下载过的不再下载
                        ApkDownloader downloader = new ApkDownloader();
                        // The file name comes from the link; a link ending in game1.apk gives
                        // game1.apk, as the tests expect.
                        String fileName = downloader.getFileName(item.link) + ".apk";
                        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                        // The existence check keeps repeated taps from starting a second download
                        // once the file is there.
                        if (!downloader.fileExists(apk.getAbsolutePath())) {
                            downloader.downloadFile(activity, item.link, fileName);
                        }
                    }
                });
                // The image is fetched off the UI thread, and the bitmap is then set back on it,
                // because views are touched only from the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] bytes = ImageUtils.downloadBytes(item.imageUrl);
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        } catch (Exception e) {
                            // On failure the view stays without an image but remains clickable.
                            Log.i("UniSDK_floatView", "图片下载失败:" + e.getMessage());
                        }
                    }
                }).start();
            }
        });
    }

    public static void showFloatView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addView runs only when the view is not yet attached, so a show after hide just
                // makes the view visible again.
                if (floatingView.view.getParent() == null) {
                    floatingView.windowManager.addView(floatingView.view, floatingView.layoutParams);
                }
                floatingView.view.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideFloatView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE keeps the view attached; showFloatView makes it visible again.
                floatingView.view.setVisibility(View.GONE);
            }
        });
    }

    public static void destoryFloatView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the view only if it is attached, so destroying a loaded but never shown
                // view just drops the holder.
                if (floatingView.view.getParent() != null) {
                    floatingView.windowManager.removeView(floatingView.view);
                }
                // Cleared after removal; later show or hide calls need another loadFloatView
                // first.
                floatingView = null;
            }
        });
    }
}
