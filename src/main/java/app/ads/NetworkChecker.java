/*
 * Reports whether the device has a usable network, and holds the shared ad config that reward
 * video loading copies when online.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.config.AdConfig;

public class NetworkChecker {
    /**
     * Shared playlist that RewardVideoManager.loadAd reads when online; empty until UniSDK's fetch
     * of the ad config succeeds.
     */
    public static AdConfig adCache = new AdConfig();

    public static boolean isNetworkAvailable(Context context) {
        // A null context is treated as offline rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Android M on, the result is true as soon as any network is validated; no networks,
        // or none validated, yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        return true; // 只检查网络连接是否有效，不进一步验证与目标服务器的连接
                    }
                }
            }
        } else {
            // Before M, only the active network counts, and being available is enough without
            // validation.
            NetworkInfo activeNetwork = null;
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                return true; // 只检查网络连接是否有效，不进一步验证与目标服务器的连接
            }
        }
        // Also reached when the ConnectivityManager service is missing.
        return false;
    }
}
