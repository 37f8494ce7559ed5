/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves
 * and which is not rebuilt: a plain ad stand-in with only the members this app calls. Loads answer
 * on the main thread after loadAd returns; they fill unless a test sets AdRequest.noFill.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Only a test sets this: while it is true, every load fails with ERROR_CODE_NO_FILL.
     */
    public static boolean noFill = false;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
