/*
 * Manages banner and full-screen ads for one activity across three providers, chosen by the
 * provider field: Google Mobile Ads (an AdView plus a rotating list of InterstitialAd units),
 * BannerMob/BannerFull views, and Appodeal. The host calls showAllBanners on each show event. The
 * first call sets up the chosen provider through loadBanners, and later calls count events, show a
 * full-screen ad once a counter passes countSkip, and retry banners whose load failed. When
 * useBuildInBannerId is false, setup goes through a background HTTP request whose JSON response
 * sets countSkip and provider before loadBanners runs. The lifecycle methods onPause, onResume and
 * onDestroy forward to the AdView and Appodeal.
 */
package com.TalvaTec.magic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.almevel.bannermob.BannerFull;
import com.almevel.bannermob.BannerMob;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BannersHelper {
    public final static String TAG = "admobfree";
    /**
     * Interstitial most recently requested, or the first of the list after loadBigBanner; onResume
     * reads its loaded state to decide whether to request the next unit in the rotation.
     */
    protected InterstitialAd mInterstitialAd;

    private Activity activity;
    private Context context;
    private AdView mAdView;
    private BannerMob bannerMob;

    /**
     * Guards showBanner so the AdView is created and added to the layout only once.
     */
    private boolean isBannerAdd = false;
    /**
     * Set by showBanner before the banner has actually loaded, so showAllBanners stops running
     * setup as soon as setup starts.
     */
    private boolean isBannerLoaded = false;
    private boolean isBannerBigLoaded = false;
    /**
     * Number of showAllBanners calls since the last AdMob interstitial was shown or loaded;
     * compared against countSkip.
     */
    private int currentShow = 0;
    private boolean showingAdmobInterstitial = false;
    /**
     * Set by the banner listener on a failed load; showAllBanners then retries the load on each
     * call until one succeeds.
     */
    private boolean isFailedLoadAdmob = false;
    private boolean isFailedLoadMyBanner = false;
    private boolean admobEnabled = false;

    private boolean isMyBannerLoaded = false;
    private boolean isMyBannerBigLoaded = false;
    /**
     * Shared by showAppodealInterstitial and showMyBigBanner: whichever runs first shows its
     * full-screen ad right away and clears this, and after that both fall through to counting.
     */
    private boolean isFirstShow = true;
    private boolean isMyBannerAdd = false;
    private int myCurrentShow = 0;

    private boolean showingAppodealBanners = false;
    private int AppodealCurrentShow = 0;
    private boolean isShowAppodealInterstitial = false;

    private int lastInterstitialAdArrayListIndex = 0;
    private RelativeLayout relativeLayout;
    /**
     * Show events skipped between full-screen ads; the counters must exceed it, so with 10 the
     * 11th event triggers an ad. The server response can replace it through its id field.
     */
    private int countSkip = 10;

    /**
     * True uses the ids declared in this class; false fetches provider and ids from the server
     * first.
     */
    private boolean useBuildInBannerId = true;
    // provider 1 - admob 2 - myBanner 3 - appodeal
    private int provider = 1;

    private String admobBannerId = "YOUR_ADMOB_BANNER_ID";

    private String[] admobInterstitialIdList = {
            "YOUR_ADMOB_INTERSTITIAL_ID_1",
            "YOUR_ADMOB_INTERSTITIAL_ID_2",
            "YOUR_ADMOB_INTERSTITIAL_ID_3",
            "YOUR_ADMOB_INTERSTITIAL_ID_4",
            "YOUR_ADMOB_INTERSTITIAL_ID_5",
            "YOUR_ADMOB_INTERSTITIAL_ID_6",
            "YOUR_ADMOB_INTERSTITIAL_ID_7",
            "YOUR_ADMOB_INTERSTITIAL_ID_8"};


    /**
     * Filled once by loadBigBanner, one InterstitialAd per entry of admobInterstitialIdList, and
     * walked in a cycle by getNextInterstitialAdIndex.
     */
    ArrayList<InterstitialAd> interstitialAdArrayList = new ArrayList<InterstitialAd>();
    private String myBannerId = "10";
    private String myBigBannerId = "11";
    private String AppodealAppKey = "YOUR_APPODEAL_APP_KEY";


    /**
     * The context must be an Activity whose layout contains the RelativeLayout R.id.layout; the
     * cast and the lookup both depend on it, and the banner views are later added to that layout.
     */
    public BannersHelper(Context context) {
        this.context = context;
        // activity This need to set there one before all operation .. if not than set activity
        // when you call BannersHelper() constructor

        this.activity = (Activity) context;

        // get id for Relative Layout from Main Activity

        relativeLayout = activity.findViewById(R.id.layout);

        // Disable appodeal cheetah network
        Appodeal.disableNetwork(context, "cheetah");

    }

    /**
     * The list must already be filled by loadBigBanner, because on an empty list the index is 0
     * and get(0) throws.
     */
    private InterstitialAd getNextInterstitialAd() {

        int index = getNextInterstitialAdIndex();
        return interstitialAdArrayList.get(index);

    }

    /**
     * Round-robin step: with 8 ads and a last index of 7, 8 > 8 fails and the index wraps to 0;
     * from 0 it moves to 1. The first call therefore returns 1, since loadBigBanner already
     * requested item 0.
     */
    private int getNextInterstitialAdIndex() {
        int size = interstitialAdArrayList.size();
        if (size > lastInterstitialAdArrayListIndex + 1) {
            lastInterstitialAdArrayListIndex++;
        } else {
            lastInterstitialAdArrayListIndex = 0;
        }
        return lastInterstitialAdArrayListIndex;
    }


    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        // Requests the next unit in the rotation when the current one has not loaded, so an ad is
        // ready for the next show event.
        if (admobEnabled && (mInterstitialAd.isLoaded() != true)) {
            InterstitialAd interstitialAd = getNextInterstitialAd();
            requestNewInterstitial(interstitialAd);
        }
        if (showingAppodealBanners) {
            Appodeal.onResume(activity, 4);
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }


    public void showAllBanners() {


        // With countSkip 10, calls 1 to 10 only count. Call 11 takes the next ad and shows it if
        // it is loaded, resetting the counter. Otherwise it requests a load whose listener shows
        // the ad and resets the counter, and until then each call keeps trying.
        if (showingAdmobInterstitial == true) {
            currentShow++;
            Log.e(TAG, "currentShow "+ currentShow);
            if (currentShow > countSkip) {
                InterstitialAd interstitialAd = getNextInterstitialAd();
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    currentShow = 0;
                } else {
                    requestNewInterstitial(interstitialAd);
                }
            }
        }
        // Retry path for a failed AdMob banner. The new listener makes the view visible and clears
        // the flag only on success, so after another failure the next call retries again.
        if (isFailedLoadAdmob) {
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {

                        mAdView.setVisibility(View.VISIBLE);
                        isFailedLoadAdmob = false;
                    }

                });
            }
        }
        // Same retry pattern for the BannerMob view, reusing the current myBannerId.
        if (isFailedLoadMyBanner && bannerMob != null) {

            bannerMob.startBanner(myBannerId);
            bannerMob.setMyBannerEventListener(new BannerMob.OnMyBannerListener() {
                @Override
                public void onMyBannerLoaded() {
                    bannerMob.setVisibility(View.VISIBLE);
                    isFailedLoadMyBanner = false;
                }

                @Override
                public void onMyBannerFailedToLoad() {

                }
            });

        }
        // Only the provider 2 path sets this, so each call advances the BannerFull counter.
        if (isMyBannerBigLoaded) {

            showMyBigBanner();

        }
        if (showingAppodealBanners) {
            showAppodealInterstitial();
        }
        // isBannerLoaded is set by showBanner, isMyBannerLoaded by provider 2 in loadBanners and
        // showingAppodealBanners by loadAppodealBanner. Once one is set, no more setup happens here.
        if (!isBannerLoaded & !isMyBannerLoaded & !showingAppodealBanners) {


            if (useBuildInBannerId) {
                loadBanners(null);
            } else {
                // get JSON from server and show banner
                loadJSONObject();
            }
        }
    }

    /**
     * A null resultFromServer means the built-in ids are used; otherwise ids come from the parsed
     * server response.
     */
    private void loadBanners(ResultFromServer resultFromServer) {
        switch (provider) {
            case (1): {
                // admob

                if (resultFromServer == null) {
                    loadBanner(admobBannerId);
                    loadBigBanner("");
                } else {
                    loadBanner(resultFromServer.banner);
                    loadBigBanner(resultFromServer.interstitial);
                }
                // Turns on interstitial counting in showAllBanners for the AdMob path.
                showingAdmobInterstitial = true;
                break;
            }
            case (2): {
                // my banner

                isMyBannerLoaded = true;
                isMyBannerBigLoaded = true;

                if (resultFromServer==null){

                    showBannerMob(myBannerId);
                } else {
                    // Stored in the fields so that later retries and BannerFull shows use the
                    // server ids too.
                    myBigBannerId = resultFromServer.interstitial;
                    myBannerId = resultFromServer.banner;
                    showBannerMob(resultFromServer.banner);
                }
                showMyBigBanner();


                break;
            }
            case (3): {
                // Appodeal

                if (resultFromServer==null){

                    loadAppodealBanner(AppodealAppKey);
                } else {
                    loadAppodealBanner(resultFromServer.banner);
                }
                // The first call registers the interstitial callbacks, so the first Appodeal
                // interstitial shows as soon as it loads.
                showAppodealInterstitial();

                break;
            }
            default: {
                break;
            }

        }


    }


    /**
     * The banner view id is set before initialize. The flag set at the end makes showAllBanners
     * skip setup and count Appodeal interstitials, and makes onResume forward to Appodeal.
     */
    private void loadAppodealBanner(final String appId) {
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.initialize(activity, appId, 5);
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int i, boolean b) {
                Appodeal.show(activity, 64);
            }

            @Override
            public void onBannerFailedToLoad() {

            }

            @Override
            public void onBannerShown() {

            }

            @Override
            public void onBannerClicked() {

            }
        });


        showingAppodealBanners = true;

    }

    /**
     * On the first call it registers callbacks that show only the first loaded interstitial, since
     * the one-shot flag is cleared after showing. Later calls count, and at more than countSkip
     * they show an ad only if one is loaded. The counter resets either way, so an unready ad waits
     * a full cycle.
     */
    private void showAppodealInterstitial() {

        if (isFirstShow) {
            isShowAppodealInterstitial = true;
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean b) {
                    if (isShowAppodealInterstitial) {
                        Appodeal.show(activity, Appodeal.INTERSTITIAL);
                        isShowAppodealInterstitial = false;
                    }
                }

                @Override
                public void onInterstitialFailedToLoad() {

                }

                @Override
                public void onInterstitialShown() {

                }

                @Override
                public void onInterstitialClicked() {

                }

                @Override
                public void onInterstitialClosed() {

                }
            });
            isFirstShow = false;
        } else {
            AppodealCurrentShow++;
            if (AppodealCurrentShow > countSkip) {

                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                }
                AppodealCurrentShow = 0;
            }
        }
    }

    private void showMyBigBanner() {

        // A new BannerFull is created for every show; the first call shows at once, and later
        // calls follow the same countSkip counting as the other providers.
        if (isFirstShow) {
            BannerFull bannerFull = new BannerFull();
            bannerFull.startBanner(context, myBigBannerId);
            isFirstShow = false;
        } else {

            myCurrentShow++;
            if (myCurrentShow > countSkip) {

                BannerFull bannerFull = new BannerFull();
                bannerFull.startBanner(context, myBigBannerId);
                myCurrentShow = 0;
            }
        }

    }

    private void showBannerMob(String myBannerId) {

        // The view is added once at the top centre of the layout and hidden until its listener
        // reports a load. A failure sets the flag that showAllBanners uses to retry.
        if (!isMyBannerAdd) {

            bannerMob = new BannerMob(context);

            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            bannerMob.setId(R.id.reservedNamedId);
            bannerMob.startBanner(myBannerId);
            bannerMob.setVisibility(View.GONE);

            relativeLayout.addView(bannerMob, adParams);
            isMyBannerAdd = true;

            bannerMob.setMyBannerEventListener(new BannerMob.OnMyBannerListener() {
                @Override
                public void onMyBannerLoaded() {
                    bannerMob.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMyBannerFailedToLoad() {
                    isFailedLoadMyBanner = true;
                }
            });

        }

    }

    private class HttpAsyncTaskAdmob extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs the blocking request off the main thread; onPostExecute then handles the body
            // on the main thread.
            return request(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            ResultFromServer resultFromServer = ResultFromServer.ParseJSON(result);


            // A null parse result leaves every setup flag clear, so the next showAllBanners call
            // starts another fetch.
            if (resultFromServer != null) {
                try {
                    // countSkip is parsed first: a bad id leaves both values unchanged, while a
                    // bad provider keeps the new countSkip. Either way loadBanners still runs with
                    // whatever provider is current.
                    countSkip = Integer.parseInt(resultFromServer.id);
                    provider = Integer.parseInt(resultFromServer.provider);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e(TAG, " onPostExecute currentShow " + currentShow);

                loadBanners(resultFromServer);

            }
        }

    }

    /**
     * Setup flags are set only once the response is handled, so showAllBanners calls made before
     * then start further fetches.
     */
    private void loadJSONObject() {

        String url = "http://";

        // call AsynTask to perform network operation on separate thread
        new HttpAsyncTaskAdmob().execute(url);

    }

    private void loadBanner(String bannerId) {

        if (!isBannerLoaded) {

            showBanner(bannerId);
        }

    }

    private void loadBigBanner(String InterstitialId) {

        // Builds the interstitial list once and starts loading its first unit right away.
        if (!isBannerBigLoaded) {
            isBannerBigLoaded = true;

            for (String adUnitId : admobInterstitialIdList) {
                InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAdArrayList.add(interstitialAd);
            }
            InterstitialAd first = interstitialAdArrayList.get(0);

            if (first != null) {

                requestNewInterstitial(first);
                mInterstitialAd = first;

                Log.e(BannersHelper.TAG, "onSuccess");

                // This listener replaces the one set by requestNewInterstitial, so this first
                // interstitial only logs when it loads and is not shown automatically, unlike the
                // units requested later.
                first.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        Log.e(BannersHelper.TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String message = "Failed to load add : "
                                + getErrorReason(errorCode);
                        Log.d(BannersHelper.TAG, message);

                    }
                });

            }

        }

    }


    /**
     * Maps AdRequest error codes to log text; any code not listed maps to "unknown error".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "no fill";
                break;
            default:
                errorReason = "unknown error";
                break;
        }
        return errorReason;
    }

    /**
     * Starts a load and records the ad as current. The listener shows the ad as soon as it loads
     * and resets currentShow, so counting restarts from that show. A null ad is ignored.
     */
    private void requestNewInterstitial(final InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            mInterstitialAd = interstitialAd;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    Log.e(BannersHelper.TAG, "onAdLoaded");
                    currentShow=0;
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = "Failed to load add : "
                            + getErrorReason(errorCode);
                    Log.d(BannersHelper.TAG, message);

                }
            });

        }
    }


    private void showBanner(String key) {


        if (!isBannerAdd) {

            // Set before the load finishes so that loadBanners does not create a second AdView.
            isBannerLoaded = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(key);
            mAdView.setId(R.id.reservedNamedId);
            mAdView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            // add adView to the relative layout
            relativeLayout.addView(mAdView, adParams);

            // The view is added to the layout before loading but stays GONE until onAdLoaded makes
            // it visible.
            mAdView.loadAd(adRequest);
            isBannerAdd = true;

            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isFailedLoadAdmob = true;
                    super.onAdFailedToLoad(errorCode);

                }
            });
        }
    }

    /**
     * Concatenates the body lines without separators. Any exception is printed and whatever was
     * read so far is returned, possibly an empty string, which ParseJSON then receives.
     */
    public String request(String urlString) {
        StringBuilder chaine = new StringBuilder("");
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");


            connection.connect();
            InputStream inputStream = connection.getInputStream();
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream))) {
                String line = "";
                while ((line = rd.readLine()) != null) {
                    chaine.append(line);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chaine.toString();
    }


}
