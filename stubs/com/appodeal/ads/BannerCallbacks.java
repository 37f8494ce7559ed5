/*
 * Stand-in for the Appodeal ads SDK (com.appodeal.ads), which no registry here serves and which is
 * not rebuilt: a plain ad stand-in with only the members this app calls. initialize answers on the
 * main thread with a loaded banner and a loaded interstitial.
 */
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded(int height, boolean isPrecache);

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
