/*
 * Opens the reward ad's current link, the imageUrls entry at the shared static imageIndex, through
 * a VIEW intent when it matches the web URL pattern, tracking event_12 first and calling the
 * adapter's onLinkClicked after. A non-matching entry makes the click do nothing.
 */
package app.ads.video;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;

import app.ads.RewardVideoListenerAdapter;

import com.reyun.tracking.sdk.Tracking;

public class LinkClickListener implements View.OnClickListener {
    public final RewardVideoPlayer videoAd;

    public LinkClickListener(RewardVideoPlayer videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onClick(View v) {
        if (Patterns.WEB_URL.matcher(videoAd.imageUrls.get(RewardVideoPlayer.imageIndex)).matches()) {
            Tracking.setEvent("event_12");
            Uri uri = Uri.parse(videoAd.imageUrls.get(RewardVideoPlayer.imageIndex));
            // A link without a scheme, such as a bare domain, opens as http.
            videoAd.activity.startActivity(new Intent("android.intent.action.VIEW", uri.getScheme() == null ? Uri.parse("http://" + uri) : uri));
            if (videoAd.callback != null) {
                ((RewardVideoListenerAdapter) videoAd.callback).onLinkClicked();
            }
        }
    }
}
