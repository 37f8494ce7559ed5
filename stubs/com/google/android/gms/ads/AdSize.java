/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves
 * and which is not rebuilt: a plain ad stand-in with only the members this app calls. Loads answer
 * on the main thread after loadAd returns; they fill unless a test sets AdRequest.noFill.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
