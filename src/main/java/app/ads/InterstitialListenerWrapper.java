/*
 * Wraps the game's interstitial listener so the backup interstitial can hold it as its own
 * listener type; the listener is kept as given.
 */
package app.ads;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;

import app.ads.interstitial.InterstitialAd;

/**
 * 将百度sdk插屏广告回调交给备用插屏广告
 */
public class InterstitialListenerWrapper implements InterstitialAd.InterstitialListener {
    public final BDUniSDKInterstitialListener listener;

    public InterstitialListenerWrapper(BDUniSDKInterstitialListener listener) {
        this.listener = listener;
    }
}
