/*
 * Plays one game session through UnityAndroid under Robolectric so each ad flow can be watched in
 * the log. It marks the active network as validated and points ADCONFIG_URL at a local AdBackend
 * before UnityAndroid is built, because building it fetches the config. It uses ad_version 2 so
 * the backup image and video ads are shown. Each flow runs load, wait, ready check, show, then the
 * user's close, and waitFor bridges the download threads and the main looper. Listener calls reach
 * the log through proxies, and the backend is stopped at the end.
 */
package com.baidu.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.R;
import com.baidu.game.unisdk.UniSDK;
import com.baidu.game.unity.UnityAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import adbackend.AdBackend;
import app.ads.interstitial.InterstitialAd;
import app.ads.video.RewardVideoPlayer;

/**
 * Does the game engine's part on Robolectric, the Android host here: starts the plug-in against the
 * ad backend's stand-in and runs each job once, with Android's log on the console. Not a test:
 * `mvn -B -q -Pexample test` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void playTheGame() throws Exception {
        // Android Log output goes to the console, where the proxies' lines and the game's own
        // lines appear together.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network with NET_CAPABILITY_VALIDATED counts as online; without it the loads fail, as
        // the offline tests show.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
        AdBackend backend = new AdBackend();
        // Must be set before UnityAndroid is built, because the constructor reads it to fetch the
        // config.
        UniSDK.ADCONFIG_URL = backend.url + "/adconfig.json";

        // ad_version 2: the project's own image and video ads come first.
        UnityAndroid unity = new UnityAndroid(activity, Gravity.TOP | Gravity.END, 0, 200, 2);
        unity.setInterstitialListener(logger(BDUniSDKInterstitialListener.class));
        unity.setRewardedVideoListener(logger(BDUniSDKRewardedVideoListener.class));
        unity.setChannel("example");

        unity.loadInterstitialAd(activity, "b1");
        // The backup image arrives on another thread; waitFor keeps running the posted UI work
        // until it is ready.
        waitFor(() -> InterstitialAd.imageReady);
        Log.i("Game", "interstitial ready: " + unity.isAdReadyInterstitialAd(activity, "b1"));
        unity.showInterstitialAd(activity, "b1");
        Log.i("Game", "interstitial dialog showing: " + InterstitialAd.adDialog.isShowing());
        // Closes the dialog as a user would, which ends the interstitial flow.
        InterstitialAd.adDialog.findViewById(R.id.Btn_Close_Show).performClick();

        unity.loadRewardedVideoAd(activity, "r1");
        // downloadResult reaches 1 once the backup video file is on disk.
        waitFor(() -> RewardVideoPlayer.downloadResult == 1);
        Log.i("Game", "rewarded video ready: " + unity.isAdReadyRewardedVideoAd(activity, "r1"));
        unity.showRewardedVideoAd(activity, "r1");
        Log.i("Game", "rewarded video playing: " + shadowOf(RewardVideoPlayer.videoView).getVideoURIString());
        // The device's player reaching the end of the video.
        shadowOf(RewardVideoPlayer.videoView).getOnCompletionListener().onCompletion(new MediaPlayer());
        // Tapped after completion, which is when the player makes the close button visible.
        RewardVideoPlayer.closeButton.performClick();

        Log.i("Game", "adStrategyLimit: " + unity.adStrategyLimit() + ", adStrategyShow: " + unity.adStrategyShow());

        unity.load();
        unity.show();
        // Showing hands the view to the window manager; the view has a parent once it is attached.
        waitFor(() -> UniSDK.floatingView.view.getParent() != null);
        Log.i("Game", "floating view shown at " + UniSDK.floatingView.layoutParams.x + "," + UniSDK.floatingView.layoutParams.y);
        unity.hide();
        Log.i("Game", "floating view visibility after hide: " + UniSDK.floatingView.view.getVisibility());
        unity.destroy();
        // Runs anything still posted to the main looper, so the destroy has taken effect before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        Log.i("Game", "floating view destroyed: " + (UniSDK.floatingView == null));
        backend.stop();
    }

    /** A game's listener: it logs every event it hears. */
    private static <T> T logger(Class<T> type) {
        // Turns any listener interface into a proxy that logs each call under the tag "Game_" plus
        // the interface name and returns null, which suits the void listener methods; for example,
        // onInterstitialAdLoadFail("1304") logs onInterstitialAdLoadFail[1304].
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Log.i("Game_" + type.getSimpleName(), method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /**
     * Gives up silently after 500 rounds of idling the main looper and sleeping 20 ms each, about
     * 10 seconds, so the log then shows whatever state was reached.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
