/*
 * Tests when MainActivity shows its prompt dialog at launch. This is driven by two
 * default-preference values: countLaunching, the number of launches so far, and
 * lastDialogShowingTime. Each test presets them, launches through launchForDialog and presses a
 * button. The rules checked are: the fifth launch asks; Yes opens the store page and ends all
 * prompts; Later moves the prompt to the tenth launch; No lets it return after five days; Never
 * stops the timed prompt; and a launch meeting both rules shows one dialog.
 */
package com.TalvaTec.magic;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static com.TalvaTec.magic.TestHelpers.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private MainActivity activity;

    @Test
    public void theFifthLaunchAsksAndTheFourthDoesNot() {
        // With three launches stored, the next launch is the fourth and shows nothing; the one
        // after is the fifth and asks.
        launchesSoFar(3);
        assertNull(launchForDialog());
        assertNotNull(launchForDialog());
    }

    @Test
    public void yesOpensTheStoreAndStopsAllPrompts() {
        launchesSoFar(4);
        click(launchForDialog(), R.id.btnDialogReviewsYes);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=nano.lab.app.magic", store.getDataString());
        // Six days would satisfy the timed rule and the tenth launch the count rule, yet after Yes
        // neither brings a dialog.
        lastPromptDaysAgo(6);
        assertNull(launchForDialog());
        launchesSoFar(9);
        assertNull(launchForDialog());
    }

    @Test
    public void laterMovesThePromptToTheTenthLaunch() {
        launchesSoFar(4);
        click(launchForDialog(), R.id.btnDialogReviewsLater);

        // With the count at 8, the ninth launch stays quiet and the tenth asks.
        launchesSoFar(8);
        assertNull(launchForDialog());
        assertNotNull(launchForDialog());
    }

    @Test
    public void afterNoThePromptComesBackOnceFiveDaysHavePassed() {
        launchesSoFar(4);
        click(launchForDialog(), R.id.btnDialogReviewsNo);

        // Four days is too soon; five days plus the extra minute added by lastPromptDaysAgo is
        // enough.
        lastPromptDaysAgo(4);
        assertNull(launchForDialog());
        lastPromptDaysAgo(5);
        assertNotNull(launchForDialog());
    }

    @Test
    public void neverStopsTheTimedPrompt() {
        launchesSoFar(4);
        click(launchForDialog(), R.id.btnDialogReviewsNewer);

        lastPromptDaysAgo(6);
        assertNull(launchForDialog());
    }

    @Test
    public void aLaunchThatMeetsBothRulesAsksOnce() {
        launchesSoFar(4);
        // This launch is the fifth and more than five days have passed, so both rules hold; after
        // one No, every recorded dialog is closed, so no second dialog was stacked.
        lastPromptDaysAgo(6);
        click(launchForDialog(), R.id.btnDialogReviewsNo);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void launchesSoFar(int count) {
        // commit writes synchronously, so the launch that follows reads the new value.
        preferences().edit().putInt("countLaunching", count).commit();
    }

    private static void lastPromptDaysAgo(int days) {
        // The extra minute keeps the stored time more than the given number of days ago, away from
        // the exact boundary.
        long time = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.MINUTES.toMillis(1);
        preferences().edit().putLong("lastDialogShowingTime", time).commit();
    }

    /**
     * Launches MainActivity and returns the dialog that this launch shows, or null.
     */
    private Dialog launchForDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is newer than the one before launch and still showing, so a
        // dialog left from an earlier launch is not mistaken for this one.
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int buttonId) {
        // Each of the four buttons must close the dialog.
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
    }
}
