/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves
 * and which is not rebuilt: a plain ad stand-in with only the members this app calls. Loads answer
 * on the main thread after loadAd returns; they fill unless a test sets AdRequest.noFill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * One load: decided when it is asked for, answered on the main thread to the listener set by then.
 */
abstract class AdLoad implements Runnable {
    private final boolean fill = !AdRequest.noFill;

    AdLoad() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    abstract AdListener listener();

    abstract void loaded();

    @Override
    public void run() {
        if (fill) {
            loaded();
        }
        AdListener listener = listener();
        if (listener != null) {
            if (fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }
}
