/*
 * Wraps a TopOn interstitial and an internal fallback InterstitialAd, and forwards events from
 * both to one Baidu UniSDK listener. init must run first: it builds both ads into static fields,
 * which loadAd then loads and showAd chooses between using UniSDK's strategy result. The context
 * is cast to Activity for loading and showing, so it must be one.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.UniSDK;

import app.ads.interstitial.InterstitialAd;
import app.config.AdConfig;

public class InterstitialManager {
    /**
     * Static, so calling init on another instance replaces the ads that every instance uses.
     */
    public static ATInterstitial interstitialAd;
    public static InterstitialAd backupAd;
    public Context context;
    public String placementId;
    
    public InterstitialManager(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * 初始化插屏广告
     * @param callback 百度sdk插屏广告回调
     */
    public void init(BDUniSDKInterstitialListener callback){
        interstitialAd = new ATInterstitial(context, placementId);
        // Each listener method forwards to the callback only when it is non-null, and passes
        // failures on as the AdError code alone.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                if(callback!=null) {
                    callback.onInterstitialAdLoaded();
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if(callback!=null) {
                    callback.onInterstitialAdLoadFail(adError.getCode());
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                if(callback!= null){
                    callback.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                if(callback != null){
                    callback.onInterstitialAdShow();
                }
                UniSDK.isAdStrategyShow();
                // 插屏广告展示次数+1
                UniSDK.onInterstitialDispalyCountAdd();
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if(callback != null){
                    callback.onInterstitialAdClose();
                }
                // Tells UniSDK about the close after the game callback, even when the callback is
                // null.
                UniSDK.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                if(callback != null){
                    callback.onInterstitialAdVideoStart();
                }
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                if(callback != null){
                    callback.onInterstitialAdVideoEnd();
                }
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if(callback != null){
                    callback.onInterstitialAdVideoError(adError.getCode());
                }
            }
        });

        backupAd = new InterstitialAd();
        // The fallback reports through a wrapper around the same callback, so both sources reach
        // one listener.
        backupAd.listener = new InterstitialListenerWrapper(callback);
    }

    /**
     * True when either source can show: TopOn has a loaded ad, or the fallback already holds local
     * images.
     */
    public Boolean isAdReady(){
        return interstitialAd.isAdReady() || backupAd.hasLocalImages();
    }

    /**
     * Starts loading both sources at once, so either may become ready first; params configures
     * only the fallback.
     */
    public void loadAd(AdConfig params){
        interstitialAd.load();
        backupAd.load((Activity) context,params);
    }

    public void showAd(){
        // Nothing is shown while the strategy-limit check returns an empty string.
        if (!UniSDK.isPassAdStrategyLimit().equals("")){
            // The branch below is chosen from UniSDK.adSourceNameResult as it stands after this
            // call.
            UniSDK.interstitialSourceLimit();
            // 根据广告源策略选择TopOn广告或内部填充广告
            if (UniSDK.adSourceNameResult.equals("topon")) {
                if (interstitialAd.isAdReady()) {
                    interstitialAd.show((Activity) context);
                    Log.i("UniSDK_InterstitialAd", "show_TopOn");
                } else {
                    Log.i("UniSDK_InterstitialAd", "show_Bd");
                    backupAd.show((Activity) context);
                }
            } else if (UniSDK.adSourceNameResult.equals("内部填充")) {
                // Internal fill prefers the fallback; without local images it calls TopOn show
                // without checking readiness.
                if (!backupAd.hasLocalImages()) {
                    interstitialAd.show((Activity) context);
                    Log.i("UniSDK_InterstitialAd", "show_tpllll");
                } else {
                    Log.i("UniSDK_InterstitialAd", "show_内部填充");
                    backupAd.show((Activity) context);
                }
            } else if(UniSDK.adSourceNameResult.equals("3")){
                if (interstitialAd.isAdReady()) {
                    interstitialAd.show((Activity) context);
                    Log.i("UniSDK_InterstitialAd", "show_tp33333");
                } else {
                    Log.i("UniSDK_InterstitialAd", "show_bd33333");
                    backupAd.show((Activity) context);
                }
            }
        }
    }


}
