/*
 * Checks what one launch shows: the application class, the first section's title and its two
 * article titles in English by default, the launch counter, and the Russian titles under a "ru"
 * locale qualifier.
 */
package com.TalvaTec.magic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.TalvaTec.magic.TestHelpers.launch;
import static com.TalvaTec.magic.TestHelpers.rowTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheFirstSectionInTheDeviceLanguage() throws Exception {
        MainActivity activity = launch().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals("Card tricks", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Card force", "Card flourish"), rowTitles(activity));
        // getPreferences(0) is the activity's own preference file; a single setup() leaves
        // launch_count at 1.
        assertEquals(1, activity.getPreferences(0).getInt("launch_count", 0));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianLocaleGetsTheRussianArticles() throws Exception {
        MainActivity activity = launch().get();

        assertEquals(Arrays.asList("Форс карты", "Флориш с картами"), rowTitles(activity));
    }
}
