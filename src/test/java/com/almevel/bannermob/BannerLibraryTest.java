/*
 * Exercises BannerMob and BannerFull under Robolectric against the banner server that
 * BannerServerRule runs for each test. Each test starts a banner, uses waitFor to poll until the
 * asynchronous network work shows a result, then checks two things: the click queries the server
 * recorded, and the intents the activity started. The load helper registers a listener and returns
 * the first outcome it hears.
 */
package com.almevel.bannermob;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.TalvaTec.magic.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerLibraryTest {

    @Rule
    public BannerServerRule banners = new BannerServerRule();

    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed activity and
     * its own record of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aBannerLoadsItsImageAndATapReportsTheClickAndOpensTheLink() throws Exception {
        BannerMob banner = new BannerMob(activity);
        activity.setContentView(banner);
        // Banner "10" must be known to the server, so the listener hears onMyBannerLoaded.
        assertEquals("loaded", load(banner, "10"));
        // The image is the banner's first child, and a set drawable shows that its image was
        // fetched.
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());

        banner.performClick();
        // The click is reported off the main thread, so the test polls until the server has
        // recorded it before asserting on the list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !banners.server().getClicks().isEmpty();
            }
        });
        assertEquals(Collections.singletonList("iid=101"), banners.server().getClicks());
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked only once.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/magic-shop", link.getDataString());

        // leaving the window stops the reloads
        ((ViewGroup) banner.getParent()).removeView(banner);
        // Timer.schedule throws IllegalStateException once the timer has been cancelled.
        // Scheduling a no-op task therefore tests whether detaching cancelled banner.timer, and
        // the 60 s delay keeps the task from ever running if the timer is still live.
        try {
            banner.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the banner still reloads");
        } catch (IllegalStateException cancelled) {
            // the timer is stopped
        }
    }

    @Test
    public void aBannerTheServerDoesNotKnowFailsToLoad() throws Exception {
        // The server has no banner "99" and answers 404. A failure heard off the main thread gives
        // a different string and fails this check.
        assertEquals("failed", load(new BannerMob(activity), "99"));
    }

    @Test
    public void aFullScreenBannerShowsReportsItsClickClosesAndDeletesItsFile() throws Exception {
        // startBanner fetches in the background before starting BannerFullActivity, so the test
        // waits for the intent. peek leaves it queued for the get that follows.
        new BannerFull().startBanner(activity, "11");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerFullActivity.class.getName(), intent.getComponent().getClassName());
        // The "path" extra names the downloaded image, and its non-zero length shows it was
        // written before the activity was started.
        File file = new File(intent.getStringExtra("path"));
        assertTrue(file.length() > 0);

        ActivityController<BannerFullActivity> controller = Robolectric.buildActivity(BannerFullActivity.class, intent).setup();
        final BannerFullActivity full = controller.get();
        final ImageView image = full.findViewById(R.id.ivBannerFull);
        // The activity sets its image asynchronously, so it must be showing before the click is
        // made.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        image.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !banners.server().getClicks().isEmpty();
            }
        });
        assertEquals(Collections.singletonList("iid=111"), banners.server().getClicks());
        assertEquals("https://example.com/magic-show", shadowOf(full).getNextStartedActivity().getDataString());

        full.findViewById(R.id.imageViewExit).performClick();
        assertTrue(full.isFinishing());
        // The file is checked only after the controller pauses the activity, so it must be gone by
        // the end of onPause.
        controller.pause();
        assertFalse(file.exists());
    }

    /**
     * Starts the banner and returns what its listener hears first: "loaded" or "failed".
     */
    private static String load(BannerMob banner, String id) throws Exception {
        // The listener may touch views, so it must be heard on the main thread.
        final AtomicReference<String> heard = new AtomicReference<>();
        // The failure callback records which thread it ran on, which lets the caller catch a
        // failure heard off the main thread.
        banner.setMyBannerEventListener(new BannerMob.OnMyBannerListener() {
            @Override
            public void onMyBannerFailedToLoad() {
                heard.set(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread");
            }

            @Override
            public void onMyBannerLoaded() {
                heard.set("loaded");
            }
        });
        banner.startBanner(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.get() != null;
            }
        });
        return heard.get();
    }
}
