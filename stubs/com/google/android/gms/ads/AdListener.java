/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves
 * and which is not rebuilt: a plain ad stand-in with only the members this app calls. Loads answer
 * on the main thread after loadAd returns; they fill unless a test sets AdRequest.noFill.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
