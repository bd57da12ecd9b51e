/*
 * Checks each plug-in job as the game calls it through UnityAndroid, one test per flow, collecting
 * the listener events in order and asserting them as lists. setUp starts a fresh AdBackend, points
 * ADCONFIG_URL at it and resets every static counter, flag and index the SDK keeps, because state
 * from one test would otherwise leak into the next. Helpers switch the network on and off, serve a
 * path that fails once, and wait for work on download threads while running the main looper.
 * Starting UnityAndroid fetches the config, so a test edits backend.config before calling start.
 */
package com.baidu.game.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.R;
import com.baidu.game.unisdk.UniSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import adbackend.AdBackend;
import app.ads.ApkDownloader;
import app.ads.NetworkChecker;
import app.ads.interstitial.ImageUtils;
import app.ads.interstitial.InterstitialAd;
import app.ads.video.RewardVideoPlayer;
import app.config.AdConfig;

/**
 * Each job driven through UnityAndroid as the game calls it, against the ad backend's stand-in on
 * 127.0.0.1 and the ad network's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAndroidTest {
    /**
     * Synchronized because listeners may be called from download threads while the test thread
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private AdBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        backend = new AdBackend();
        // Set before any UnityAndroid is built, since construction fetches the config from this
        // URL.
        UniSDK.ADCONFIG_URL = backend.url + "/adconfig.json";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts online; the offline cases call setOnline(false) themselves.
        setOnline(true);
        // The SDK keeps its state in static fields: each test starts from a fresh game.
        NetworkChecker.adCache = new AdConfig();
        UniSDK.interstitialDisplayCount = 0;
        UniSDK.rewardVideoDisplayCount = 0;
        UniSDK.interstitialCloseTime = 0;
        InterstitialAd.imageReady = false;
        InterstitialAd.hasCache = false;
        InterstitialAd.imageIndex = 0;
        ImageUtils.callback = null;
        RewardVideoPlayer.completed = false;
        RewardVideoPlayer.downloadResult = 0;
        RewardVideoPlayer.videoIndex = 0;
        RewardVideoPlayer.titleIndex = 0;
        RewardVideoPlayer.playState = 0;
        RewardVideoPlayer.countdown = 0;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The active network counts as online only with NET_CAPABILITY_VALIDATED; an empty capability
     * set models a lost connection.
     */
    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private UnityAndroid start(int adVersion) {
        // The gravity and the 10, 20 offsets are checked later against the floating view's params.
        UnityAndroid unity = new UnityAndroid(activity, Gravity.TOP | Gravity.START, 10, 20, adVersion);
        unity.setInterstitialListener(recorder(BDUniSDKInterstitialListener.class));
        unity.setRewardedVideoListener(recorder(BDUniSDKRewardedVideoListener.class));
        return unity;
    }

    /** A listener that notes each event it hears, with its reason. */
    private <T> T recorder(Class<T> type) {
        // Records the method name and only the first argument, for example
        // onInterstitialAdLoadFail:1304; returning null fits the void listener methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            events.add(method.getName() + (args == null ? "" : ":" + args[0]));
            return null;
        }));
    }

    /** Runs the UI thread's posted work until the downloads on other threads have done. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of idling plus a 20 ms sleep, roughly 10 seconds; the final idle
        // and assert turn a timeout into a test failure instead of a silent pass.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Answers path with a 404 the first time, then with the given file. */
    private AtomicInteger failingOnce(String path, String file) throws IOException {
        // The file is read up front, so a missing file fails here before any request is made.
        byte[] body = Files.readAllBytes(Paths.get(file));
        AtomicInteger requests = new AtomicInteger();
        backend.server.createContext(path, exchange -> {
            // The counter lets the test assert how many times the path was fetched, for example 2
            // after one retry.
            if (requests.incrementAndGet() == 1) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        return requests;
    }

    /**
     * Maps a relative path into the app's external files directory, where the SDK keeps its
     * downloads.
     */
    private File dataFile(String path) {
        return new File(activity.getExternalFilesDir(""), path);
    }

    private long count(String event) {
        // Streaming over a synchronized list needs the lock held, or a download thread could add
        // an event in the middle of the count.
        synchronized (events) {
            return events.stream().filter(event::equals).count();
        }
    }

    @Test
    public void startFetchesAdConfigAndInitialisesServices() {
        // The backend's default config has two items and a video list, with no limits set.
        start(1);

        assertEquals(2, NetworkChecker.adCache.items.size());
        assertEquals(backend.url + "/game1.apk", NetworkChecker.adCache.items.get(0).link);
        assertEquals(backend.url + "/video1.mp4", NetworkChecker.adCache.videoList.get(0).videoUrl);
        assertEquals(Integer.MAX_VALUE, NetworkChecker.adCache.interstitialLimit);
        // The first ATSDK and Tracking log lines record the init calls with the keys from Param.
        assertEquals("init YOUR_TOPON_APP_ID YOUR_TOPON_APP_KEY", ShadowLog.getLogsForTag("ATSDK").get(0).msg);
        assertEquals("init YOUR_TRACKINGIO_APP_KEY _default_", ShadowLog.getLogsForTag("Tracking").get(0).msg);

        // Without a backend the config stays empty and the backup sources have nothing to show.
        NetworkChecker.adCache = new AdConfig();
        // With the backend stopped the config download fails, and adCache keeps the empty AdConfig
        // set just before.
        backend.stop();
        start(1);
        assertTrue(NetworkChecker.adCache.items.isEmpty());
    }

    @Test
    public void floatingViewShowsFirstItemAndDownloadsItsApkOnce() throws Exception {
        UnityAndroid unity = start(1);
        // load only builds the view; show attaches it, and the image arrives later on its own
        // thread.
        unity.load();
        unity.show();
        ImageView view = (ImageView) UniSDK.floatingView.view;
        waitFor(() -> view.getDrawable() != null);

        assertNotNull(view.getParent());
        // The view's layout params are the ones passed to addView, carrying the constructor's
        // gravity and offsets.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.START, params.gravity);
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        unity.hide();
        assertEquals(View.GONE, view.getVisibility());
        unity.show();
        assertEquals(View.VISIBLE, view.getVisibility());

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first tap asks DownloadManager for the first item's APK.
        view.performClick();
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(backend.url + "/game1.apk", shadowOf(shadowOf(manager).getRequest(ApkDownloader.downloadId)).getUri().toString());
        // Creating game1.apk in downloads marks the download as finished, so the next tap finds it
        // and requests nothing.
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game1.apk").createNewFile());
        view.performClick();
        assertEquals(1, shadowOf(manager).getRequestCount());

        // Destroy detaches the view and clears the static holder.
        unity.destroy();
        assertNull(view.getParent());
        assertNull(UniSDK.floatingView);
    }

    @Test
    public void interstitialLoadsFromTopOnAndBackupImages() throws Exception {
        // ad_version 1 still downloads the backup images alongside TopOn.
        UnityAndroid unity = start(1);
        unity.loadInterstitialAd(activity, "b1");
        // TopOn once, then the backup once for each of the two images.
        waitFor(() -> count("onInterstitialAdLoaded") == 3);

        // The two backup images are saved under DATA.
        assertEquals(2, dataFile("DATA").list().length);
        assertTrue(unity.isAdReadyInterstitialAd(activity, "b1"));
    }

    @Test
    public void interstitialLoadOfflineFails() {
        UnityAndroid unity = start(1);
        // Switched off after start, so the config is already loaded and only the ad load sees the
        // lost network.
        setOnline(false);
        unity.loadInterstitialAd(activity, "b1");

        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        // Along with the toast, the load fails with reason 1304.
        assertTrue(events.contains("onInterstitialAdLoadFail:1304"));
    }

    @Test
    public void interstitialShowsTopOnAndCountsTheDisplay() {
        UnityAndroid unity = start(1);
        unity.loadInterstitialAd(activity, "b1");
        // With TopOn filled and ad_version 1, the show goes to TopOn, whose show and close arrive
        // at once; no backup dialog appears.
        unity.showInterstitialAd(activity, "b1");

        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdShow", "onInterstitialAdClose"), events);
        assertEquals(1, UniSDK.interstitialDisplayCount);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialShowsBackupDialogWithItsEvents() throws Exception {
        // ad_version 2 shows the backup dialog; events are cleared so that only the show's events
        // are compared.
        UnityAndroid unity = start(2);
        unity.loadInterstitialAd(activity, "b1");
        waitFor(() -> count("onInterstitialAdLoaded") == 3);
        events.clear();
        unity.showInterstitialAd(activity, "b1");

        AlertDialog dialog = InterstitialAd.adDialog;
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.bdinterstital_image_Show);
        assertNotNull(image.getDrawable());
        // The first show already opens the second item's link, game2.apk.
        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(backend.url + "/game2.apk", opened.getDataString());
        // Closing dismisses the dialog, counts one display and stamps interstitialCloseTime.
        dialog.findViewById(R.id.Btn_Close_Show).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("onInterstitialAdShow", "onInterstitialAdClicked", "onInterstitialAdClose"), events);
        assertEquals(1, UniSDK.interstitialDisplayCount);
        assertTrue(UniSDK.interstitialCloseTime > 0);

        // The next show turns to the other image, and its tap to the other link.
        unity.loadInterstitialAd(activity, "b1");
        unity.showInterstitialAd(activity, "b1");
        InterstitialAd.adDialog.findViewById(R.id.bdinterstital_image_Show).performClick();
        assertEquals(backend.url + "/game1.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialImagesThatFailToDownloadAreFetchedOnTheNextLoad() throws Exception {
        // The image path answers 404 to the first request and serves the image on the second.
        AtomicInteger requests = failingOnce("/flaky.png", "stubs/adbackend/placeholder.png");
        backend.config = "{\"items\":[{\"imageUrl\":\"" + backend.url + "/flaky.png\",\"link\":\"x\"}]}";
        UnityAndroid unity = start(2);
        unity.loadInterstitialAd(activity, "");
        // The first load's image request gets the 404.
        waitFor(() -> requests.get() == 1);
        // A second load fetches the missing image again instead of giving up on it.
        unity.loadInterstitialAd(activity, "");
        waitFor(() -> count("onInterstitialAdLoaded") == 1);

        // Exactly two requests were made: the failed one and the retry.
        assertEquals(2, requests.get());
        unity.showInterstitialAd(activity, "");
        assertTrue(InterstitialAd.adDialog.isShowing());
    }

    @Test
    public void interstitialShowBeforeImagesArriveReportsFailure() {
        // This image URL is never served, so no backup image ever arrives.
        backend.config = "{\"items\":[{\"imageUrl\":\"" + backend.url + "/missing.jpg\",\"link\":\"x\"}]}";
        // ad_version 3 lets the show fall back to the backup when TopOn is not ready.
        UnityAndroid unity = start(3);
        // An empty placement id leaves TopOn unfilled, so the backup is asked to show.
        unity.loadInterstitialAd(activity, "");
        unity.showInterstitialAd(activity, "");

        assertEquals("load失败", ShadowToast.getTextOfLatestToast());
        // TopOn's load fails with 2001 and the backup's with 1301, and the show then reports 1303
        // along with the toast.
        assertEquals(Arrays.asList("onInterstitialAdLoadFail:2001", "onInterstitialAdLoadFail:1301",
                "onInterstitialAdVideoError:1303"), events);
    }

    @Test
    public void rewardedVideoLoadsDownloadsBackupAndShowsTopOn() throws Exception {
        UnityAndroid unity = start(1);
        // At ad_version 1 the load reports loaded at once, while the backup video downloads in the
        // background.
        unity.loadRewardedVideoAd(activity, "r1");
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded"), events);
        assertTrue(unity.isAdReadyRewardedVideoAd(activity, "r1"));
        // complete_ok in the "complete" preferences becomes 1 once the backup video download
        // finishes.
        waitFor(() -> activity.getSharedPreferences("complete", 0).getInt("complete_ok", 0) == 1);
        assertTrue(dataFile("videoSDkData/video1.mp4").isFile());

        unity.showRewardedVideoAd(activity, "r1");
        // TopOn plays straight through: start, end, reward and close arrive in order, and one
        // display is counted.
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdPlayStart", "onRewardedVideoAdPlayEnd",
                "onReward", "onRewardedVideoAdClosed"), events);
        assertEquals(1, UniSDK.rewardVideoDisplayCount);
    }

    @Test
    public void rewardedVideoOfflineLoadFailsAndShowBeforeDownloadFails() {
        UnityAndroid unity = start(3);
        // Offline after start with ad_version 3, so both the TopOn load and the backup load fail.
        setOnline(false);
        unity.loadRewardedVideoAd(activity, "");
        assertEquals("没有网络连接，请重试", ShadowToast.getTextOfLatestToast());
        // Showing before any video has downloaded fails with 1201 and a toast, and no player
        // dialog opens.
        unity.showRewardedVideoAd(activity, "");

        assertEquals("load失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onRewardedVideoAdFailed:2001", "onRewardedVideoAdFailed:1105",
                "onRewardedVideoAdPlayFailed:1201"), events);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backupPlayerPlaysRewardsAndClosesToTheNextVideo() throws Exception {
        // An ad link without a scheme opens in a browser that takes http links.
        backend.config = backend.config.replace(backend.url + "/ad2.png", "example.com/ad2.png");
        // With checkActivities on, starting an activity that nothing resolves fails, so a browser
        // for http VIEW intents is registered next.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        UnityAndroid unity = start(2);
        unity.loadRewardedVideoAd(activity, "r1");
        waitFor(() -> activity.getSharedPreferences("complete", 0).getInt("complete_ok", 0) == 1);
        events.clear();
        unity.showRewardedVideoAd(activity, "r1");

        assertTrue(RewardVideoPlayer.dialog.isShowing());
        // The player plays the downloaded file from disk, not the URL.
        assertEquals(dataFile("videoSDkData/video1.mp4").getPath(), shadowOf(RewardVideoPlayer.videoView).getVideoURIString());
        // A 3000 ms duration makes the countdown read 3s once the player is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video1.mp4");
        player.prepare();
        // The prepared callback is fired by hand; it sets the countdown text and leaves the close
        // button hidden.
        shadowOf(RewardVideoPlayer.videoView).getOnPreparedListener().onPrepared(player);
        assertEquals("3s", RewardVideoPlayer.timeText.getText().toString());
        assertEquals(View.GONE, RewardVideoPlayer.closeButton.getVisibility());

        // Tapping the rl view opens the item's link, with http added to the schemeless address.
        RewardVideoPlayer.rootView.findViewById(R.id.rl).performClick();
        assertEquals("http://example.com/ad2.png", shadowOf(activity).getNextStartedActivity().getDataString());
        // Completion shows the close button, and the close then dismisses the dialog.
        shadowOf(RewardVideoPlayer.videoView).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, RewardVideoPlayer.closeButton.getVisibility());
        RewardVideoPlayer.closeButton.performClick();

        assertFalse(RewardVideoPlayer.dialog.isShowing());
        // The click falls between start and end, and the reward and close follow completion.
        assertEquals(Arrays.asList("onRewardedVideoAdPlayStart", "onRewardedVideoAdPlayClicked", "onRewardedVideoAdPlayEnd",
                "onReward", "onRewardedVideoAdClosed"), events);
        assertEquals(1, UniSDK.rewardVideoDisplayCount);
        // After closing, video3.mp4 is downloaded into secondVideoData.
        waitFor(() -> dataFile("secondVideoData/video3.mp4").length() > 0);
    }

    @Test
    public void failedVideoDownloadIsTriedOnceMore() throws Exception {
        // The video path answers 404 to the first request and serves the file on the second.
        AtomicInteger requests = failingOnce("/broken.mp4", "stubs/adbackend/placeholder.mp4");
        backend.config = "{\"videoList\":[{\"videoUrl\":\"" + backend.url + "/broken.mp4\"}]}";
        UnityAndroid unity = start(1);
        unity.loadRewardedVideoAd(activity, "r1");

        // Waiting for the full length, not just for the file to exist, proves that the retry's
        // body was saved.
        waitFor(() -> dataFile("videoSDkData/broken.mp4").length() == new File("stubs/adbackend/placeholder.mp4").length());
        // One failure plus one retry, and no further requests.
        assertEquals(2, requests.get());
    }

    @Test
    public void adStrategyFollowsCountsLimitAndInterval() {
        // Sets interstitialLimit 2, rewardVideoLimit 0 and a 60 s interval, with no items.
        backend.config = "{\"items\":[],\"interstitialLimit\":2,\"rewardVideoLimit\":0,\"interval\":60}";
        UnityAndroid unity = start(1);
        assertTrue(unity.adStrategyShow());
        // No close has happened yet, so an interstitialCloseTime of 0 passes the interval.
        assertTrue(unity.adStrategyLimit());

        // A close just now is less than 60 s ago, so the interval blocks.
        unity.onInterstitialAdClose();
        assertFalse(unity.adStrategyLimit());
        // Moving the close 60000 ms back makes the gap at least 60 s, which passes.
        UniSDK.interstitialCloseTime -= 60_000;
        assertTrue(unity.adStrategyLimit());

        // One display is still under the limit of 2; the second display reaches it.
        unity.onInterstitialDispalyCountAdd();
        assertTrue(unity.adStrategyShow());
        unity.onInterstitialDispalyCountAdd();
        assertFalse(unity.adStrategyShow());

        // A limit reached shows nothing, TopOn filled or not.
        unity.loadInterstitialAd(activity, "b1");
        // Loads still report loaded, but neither show emits anything and the display count stays
        // 2; rewardVideoLimit 0 blocks the video from the start.
        unity.showInterstitialAd(activity, "b1");
        unity.loadRewardedVideoAd(activity, "r1");
        unity.showRewardedVideoAd(activity, "r1");
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onRewardedVideoAdLoaded"), events);
        assertEquals(2, UniSDK.interstitialDisplayCount);
    }

    @Test
    public void channelReachesAdNetwork() {
        UnityAndroid unity = start(1);
        // Cleared so that the first ATSDK line is the channel call, not the init from start.
        ShadowLog.clear();
        unity.setChannel("huawei");

        assertEquals("channel huawei", ShadowLog.getLogsForTag("ATSDK").get(0).msg);
    }
}
