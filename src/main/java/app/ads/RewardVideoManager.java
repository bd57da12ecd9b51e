/*
 * Pairs a TopOn reward video with an internal RewardVideoPlayer fallback and reports both to one
 * Baidu UniSDK listener. init builds the two sources into static fields. loadAd starts the TopOn
 * load and, when online, caches the first playlist video on external storage through a
 * DownloadThread. showAd picks a source from UniSDK's strategy result. Fallback load failures
 * reach the game as string codes 1103, 1104 and 1105.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.UniSDK;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;

import app.ads.video.RewardVideoPlayer;
import app.ads.video.VideoCompleteCallback;
import app.download.DownloadThread;

/**
 * 事件:event_9
 * 激励视频加载打点
 */
public class RewardVideoManager{
    /**
     * Both sources are static, so the last init on any instance decides what every instance loads
     * and shows.
     */
    public static ATRewardVideoAd rewardVideoAd;
    public static RewardVideoPlayer backupPlayer;
    public Context context;
    public String placementId;
    public RewardVideoManager(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }
    public void init(BDUniSDKRewardedVideoListener callback){
        rewardVideoAd = new ATRewardVideoAd(context, placementId);
        // Each method forwards to the callback only when it is non-null, and passes AdError
        // failures as their code.
        rewardVideoAd.setAdListener(new ATRewardVideoListener() { // 该实例可以通过不同callback回调实现各个不同事件的监听，根据需求选取对应的callback实现即可
            @Override
            public void onRewardedVideoAdLoaded() {
                if(callback!= null){
                    callback.onRewardedVideoAdLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if(callback!=null){
                    callback.onRewardedVideoAdFailed(adError.getCode());
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                if(callback!= null){
                    callback.onRewardedVideoAdPlayStart();
                }
                // The display count rises on play start, after the game callback, whether or not a
                // callback was given.
                UniSDK.onRewardVideoDispalyCountAdd();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                if(callback!= null){
                    callback.onRewardedVideoAdPlayEnd();
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                if(callback!= null){
                    callback.onRewardedVideoAdPlayFailed(adError.getCode());
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                if(callback!=null){
                    callback.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                if(callback!=null){
                    callback.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                if(callback!=null){
                    callback.onReward();
                }
            }
        });
        backupPlayer = new RewardVideoPlayer();
        // loadAd later casts this back to the adapter type to reach the wrapped game listener.
        backupPlayer.callback = new RewardVideoListenerAdapter(callback);
    }

    /**
     * Ready when TopOn has loaded or the fallback player reports completion.
     */
    public Boolean isAdReady(){
        return rewardVideoAd.isAdReady()||backupPlayer.isCompleted();
    }

    public void loadAd(){
        rewardVideoAd.load();
        backupPlayer.activity = (Activity) context;
        // A null context skips the fallback entirely, leaving only the TopOn load running.
        if(backupPlayer.activity != null) {
            // Per-instance cache folder for the downloaded fallback video, created if absent.
            backupPlayer.videoDirPath = backupPlayer.activity.getExternalFilesDir("") + File.separator + "videoSDkData";
            File videoDir = new File(backupPlayer.videoDirPath);
            if(!videoDir.exists()){
                videoDir.mkdirs();
            }

            // Static folder shared through RewardVideoPlayer, created alongside the first.
            RewardVideoPlayer.videoDir = backupPlayer.activity.getExternalFilesDir("") + File.separator + "secondVideoData";
            File secondVideoDir = new File(RewardVideoPlayer.videoDir);
            if(!secondVideoDir.exists()){
                secondVideoDir.mkdirs();
            }

            // The event_9 tracking point fires on every load that has an activity, whether online
            // or not.
            Tracking.setEvent("event_9");
            if (NetworkChecker.isNetworkAvailable(backupPlayer.activity)) {
                // The player now shares the NetworkChecker cache object; with an empty list
                // nothing more happens and no callback fires.
                RewardVideoPlayer.adPlaylist = NetworkChecker.adCache;
                if(RewardVideoPlayer.adPlaylist.videoList.size()>0){
                    RewardVideoPlayer.videoUrl = RewardVideoPlayer.adPlaylist.videoList.get(0).videoUrl;
                    int nameStart = RewardVideoPlayer.videoUrl.lastIndexOf("/")+1;
                    String name = RewardVideoPlayer.videoUrl.substring(nameStart, RewardVideoPlayer.videoUrl.length());
                    Log.d("urklname","load: "+name);
                    backupPlayer.localPath = backupPlayer.videoDirPath + File.separator + name;
                    // A URL ending in a slash leaves the name empty and reports 1103 when a
                    // listener is set.
                    if(name.isEmpty()){
                        if(backupPlayer.callback != null){
                            if(((RewardVideoListenerAdapter)backupPlayer.callback).listener!= null){
                                ((RewardVideoListenerAdapter)backupPlayer.callback).listener.onRewardedVideoAdFailed("1103");
                            }
                        }
                    }
                    File cacheSDVideo = new File(backupPlayer.localPath);
                    // An already cached file starts no download and fires no callback here;
                    // readiness then rests on isCompleted.
                    if (!cacheSDVideo.exists()) {
                        // downloadResult is static and is read before start(), so the branches
                        // below see the outcome of an earlier download or the field's initial
                        // value.
                        DownloadThread downloadThread = new DownloadThread(RewardVideoPlayer.videoUrl, backupPlayer.localPath, new VideoCompleteCallback(backupPlayer, backupPlayer.activity, cacheSDVideo));
                        // With downloadResult 1, loaded is reported before the download starts, not
                        // when it finishes.
                        if (RewardVideoPlayer.downloadResult == 1&&!backupPlayer.localPath.isEmpty()) {
                            if(backupPlayer.callback != null){
                                ((RewardVideoListenerAdapter)backupPlayer.callback).onAdLoaded();
                            }
                        } else if(RewardVideoPlayer.downloadResult == 2&&!backupPlayer.localPath.isEmpty()){
                            // A result of 2 reports 1104; any other value reports nothing before
                            // the download runs.
                            if(backupPlayer.callback != null){
                                if(((RewardVideoListenerAdapter)backupPlayer.callback).listener!= null){
                                    ((RewardVideoListenerAdapter)backupPlayer.callback).listener.onRewardedVideoAdFailed("1104");
                                }
                            }
                        }
                        downloadThread.start();
                    }
                }
            } else {
                // When offline, a short toast is shown and 1105 is reported if a listener exists.
                Toast.makeText(backupPlayer.activity,"没有网络连接，请重试",Toast.LENGTH_SHORT).show();
                if(backupPlayer.callback != null){
                    if(((RewardVideoListenerAdapter)backupPlayer.callback).listener!= null){
                        ((RewardVideoListenerAdapter)backupPlayer.callback).listener.onRewardedVideoAdFailed("1105");
                    }
                }
            }
        }
    }

    public void showAd(){
        // No strategy-limit check gates this show; the branch comes from adSourceNameResult as it
        // stands after this call.
        UniSDK.rewardVideoSourceLimit();
        // 根据广告源策略选择TopOn广告或内部填充广告
        if (UniSDK.adSourceNameResult.equals("topon")) {
            if (rewardVideoAd.isAdReady()) {
                rewardVideoAd.show((Activity) context);
                Log.i("UniSDK_RewardVideoAd", "show_TopOn");
            } else {
                Log.i("UniSDK_RewardVideoAd", "show_Bd");
                backupPlayer.showRewardVideo((Activity) context);
            }
        } else if (UniSDK.adSourceNameResult.equals("内部填充")) {
            // Internal fill prefers the player once it reports completion; otherwise TopOn show is
            // called without a readiness check.
            if (!backupPlayer.isCompleted()) {
                rewardVideoAd.show((Activity) context);
                Log.i("UniSDK_RewardVideoAd", "show_tpllll");
            } else {
                Log.i("UniSDK_RewardVideoAd", "show_内部填充");
                backupPlayer.showRewardVideo((Activity) context);
            }
        } else if(UniSDK.adSourceNameResult.equals("3")){
            if (rewardVideoAd.isAdReady()) {
                rewardVideoAd.show((Activity) context);
                Log.i("UniSDK_RewardVideoAd", "show_tp33333");
            } else {
                Log.i("UniSDK_RewardVideoAd", "show_bd33333");
                backupPlayer.showRewardVideo((Activity) context);
            }
        }
    }
}
