/*
 * Stand-in for the Appodeal ads SDK (com.appodeal.ads), which no registry here serves and which is
 * not rebuilt: a plain ad stand-in with only the members this app calls. initialize answers on the
 * main thread with a loaded banner and a loaded interstitial.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Appodeal {
    public static final int INTERSTITIAL = 1;

    private static int bannerViewId;
    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static boolean interstitialLoaded;
    private static int interstitialsShown;

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialLoaded = true;
                if (bannerCallbacks != null) {
                    bannerCallbacks.onBannerLoaded(50, false);
                }
                if (interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialLoaded(false);
                }
            }
        });
    }

    public static boolean isLoaded(int adType) {
        return adType == INTERSTITIAL && interstitialLoaded;
    }

    /**
     * An interstitial is counted as shown; any other type shows the banner view.
     */
    public static boolean show(Activity activity, int adType) {
        if (adType == INTERSTITIAL) {
            if (interstitialLoaded) {
                interstitialsShown++;
            }
            return interstitialLoaded;
        }
        View banner = activity.findViewById(bannerViewId);
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
        return banner != null;
    }

    public static void onResume(Activity activity, int adType) {
    }
}
