/*
 * Robolectric tests for the ads that MainActivity's bannersHelper shows as articles are opened.
 * The provider field is left as launched or set to 2 or 3 by reflection. Each test launches the
 * activity, opens the same article through openArticle, and reads counters and flags such as
 * shown, paused, destroyed and Appodeal's static interstitialsShown by reflection.
 * AdRequest.noFill is a static switch that makes banner requests fail.
 */
package com.TalvaTec.magic;

import android.view.View;
import android.view.ViewGroup;

import com.TalvaTec.magic.fragments.ArticleFrag;
import com.almevel.bannermob.BannerFullActivity;
import com.almevel.bannermob.BannerMob;
import com.almevel.bannermob.BannerServerRule;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static com.TalvaTec.magic.TestHelpers.idle;
import static com.TalvaTec.magic.TestHelpers.launch;
import static com.TalvaTec.magic.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public BannerServerRule banners = new BannerServerRule();

    @After
    public void fillAgain() {
        // noFill is static and would outlive the test, so it is cleared after each one; otherwise
        // a test failing while it is set would leave later tests without ads.
        AdRequest.noFill = false;
    }

    @Test
    public void adMobShowsABannerThenAnInterstitialAfterCountSkipMoreArticles() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        openArticle(activity);

        AdView banner = (AdView) banner(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Eight interstitials exist after one article, and the first is already loaded.
        assertEquals(8, activity.bannersHelper.interstitialAdArrayList.size());
        assertTrue(activity.bannersHelper.interstitialAdArrayList.get(0).isLoaded());
        // Eleven openings in all show no interstitial, and the twelfth shows the first one.
        for (int opening = 2; opening <= 11; opening++) {
            openArticle(activity);
        }
        assertEquals(0, interstitialsShown(activity));
        openArticle(activity);
        assertEquals(1, interstitialsShown(activity));
        // two ads requested before either has loaded: each shows once it loads
        for (int call = 1; call <= 12; call++) {
            activity.bannersHelper.showAllBanners();
        }
        // The idle lets the loads started by the calls above finish before the counter is read.
        idle();
        assertEquals(1, (int) ReflectionHelpers.getField(activity.bannersHelper.interstitialAdArrayList.get(2), "shown"));

        // The banner follows the activity lifecycle: pause and resume flip its paused flag, and
        // destroy sets destroyed.
        controller.pause();
        assertEquals(true, ReflectionHelpers.getField(banner, "paused"));
        controller.resume();
        assertEquals(false, ReflectionHelpers.getField(banner, "paused"));
        controller.pause().stop().destroy();
        assertEquals(true, ReflectionHelpers.getField(banner, "destroyed"));
    }

    @Test
    public void aFailedAdMobBannerIsLoadedAgainOnTheNextArticle() {
        MainActivity activity = launch().get();
        // With noFill set before the first article, the banner request fails and the banner is
        // hidden with GONE.
        AdRequest.noFill = true;
        openArticle(activity);
        assertEquals(View.GONE, banner(activity).getVisibility());

        // After noFill is cleared, opening another article requests the banner again.
        AdRequest.noFill = false;
        openArticle(activity);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    @Test
    public void provider2ShowsTheOwnBannerAndTheFullScreenBanner() throws Exception {
        final MainActivity activity = launch().get();
        // provider is set after launch but before the first article, so the ads for that article
        // follow provider 2.
        ReflectionHelpers.setField(activity.bannersHelper, "provider", 2);
        openArticle(activity);

        // The test waits because this banner appears asynchronously. peek leaves the started
        // intent queued for getNextStartedActivity below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner(activity).getVisibility() == View.VISIBLE
                        && shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertTrue(banner(activity) instanceof BannerMob);
        assertEquals(BannerFullActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void provider3ShowsTheAppodealBannerAndInterstitial() {
        MainActivity activity = launch().get();
        ReflectionHelpers.setField(activity.bannersHelper, "provider", 3);
        // The static counter survives across tests in one process, so the test compares against
        // the value before, not against zero.
        int shownBefore = ReflectionHelpers.getStaticField(Appodeal.class, "interstitialsShown");
        openArticle(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.appodealBannerView).getVisibility());
        // The first article shows an interstitial at once; openings 2 to 11 add none, and the
        // twelfth adds the next, the same spacing as the AdView path.
        assertEquals(shownBefore + 1, (int) ReflectionHelpers.getStaticField(Appodeal.class, "interstitialsShown"));
        for (int opening = 2; opening <= 11; opening++) {
            openArticle(activity);
        }
        assertEquals(shownBefore + 1, (int) ReflectionHelpers.getStaticField(Appodeal.class, "interstitialsShown"));
        openArticle(activity);
        assertEquals(shownBefore + 2, (int) ReflectionHelpers.getStaticField(Appodeal.class, "interstitialsShown"));
    }

    /**
     * The main looper is idled twice, so tasks posted while the first pass runs are also drained
     * before the asserts.
     */
    private static void openArticle(MainActivity activity) {
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, ArticleFrag.newInstance("card_force", "en"))
                .addToBackStack(null).commit();
        idle();
        idle();
    }

    /**
     * The banner is taken to be the first child of R.id.layout, whatever its class.
     */
    private static View banner(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
    }

    /**
     * Adds up the shown counter of every interstitial in the helper's list.
     */
    private static int interstitialsShown(MainActivity activity) {
        int shown = 0;
        for (InterstitialAd ad : activity.bannersHelper.interstitialAdArrayList) {
            shown += (int) ReflectionHelpers.getField(ad, "shown");
        }
        return shown;
    }
}
