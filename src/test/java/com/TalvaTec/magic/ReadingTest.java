/*
 * Robolectric tests for reading: choosing a section in the drawer, opening an article from its row
 * and going back, links inside the article text, the fallback row image, how titles are printed,
 * and numbering in ordered lists. Most tests launch MainActivity and find views through
 * TestHelpers, turning the main looper while loaders and image loading run elsewhere. Two tests
 * drive ListAdapter and ArticleFrag directly, with a MatrixCursor or a SpannableStringBuilder.
 * Rows and texts are found by their displayed titles, so the tests depend on the bundled English
 * articles.
 */
package com.TalvaTec.magic;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalvaTec.magic.db.PregWeekByWeekContract.ArticleEntry;
import com.TalvaTec.magic.fragments.ArticleFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.TalvaTec.magic.TestHelpers.idle;
import static com.TalvaTec.magic.TestHelpers.launch;
import static com.TalvaTec.magic.TestHelpers.row;
import static com.TalvaTec.magic.TestHelpers.rowTitles;
import static com.TalvaTec.magic.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Test
    public void aDrawerItemListsItsSectionAndClosesTheDrawer() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        drawer.openDrawer(GravityCompat.START);
        idle();
        // Back with the drawer open only closes the drawer; the section and its title stay as they
        // were.
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Card tricks", activity.getSupportActionBar().getTitle());

        drawer.openDrawer(GravityCompat.START);
        // performIdentifierAction acts as a tap on that drawer item. It must close the drawer and
        // also switch the list and the action bar title to that section.
        navigation.getMenu().performIdentifierAction(R.id.nav_3, 0);
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Rope tricks", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Cut and restored rope", "Instant knot"), rowTitles(activity));

        // after a rotation the sections keep their language
        activity = controller.recreate().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_2, 0);
        idle();
        // The Coin list after recreation shows that nav_2 still loads English articles.
        assertEquals(Arrays.asList("Coin vanish", "Coin roll"), rowTitles(activity));
    }

    @Test
    public void aRowOpensItsArticleAndBackReturnsToTheList() throws Exception {
        MainActivity activity = launch().get();
        View row = row(activity, "Card force");
        TextView title = row.findViewById(R.id.title_text_view);
        // The row title uses a typeface other than the default; the assert does not say which one.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());

        row.performClick();
        TextView text = articleText(activity, "Card force");
        assertTrue(text.getText().toString().contains("take the card you chose"));
        // Spans are read from the TextView's text, which is a Spanned once the article's HTML has
        // been rendered.
        assertEquals(3, ((Spanned) text.getText()).getSpans(0, text.length(), BulletSpan.class).length);
        ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        // The first image is scaled to the screen width less one activity_horizontal_margin; for
        // example, a 480 px screen with a 16 px margin would give 464 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels
                - activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        assertEquals(width, images[0].getDrawable().getBounds().width());

        // Robolectric's Activity.onBackPressed only finishes; the platform's first pops the
        // fragment back stack, as here.
        activity.getFragmentManager().popBackStackImmediate();
        // Popping restores both the list and the section title that the article page had replaced.
        assertEquals(Arrays.asList("Card force", "Card flourish"), rowTitles(activity));
        assertEquals("Card tricks", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void linksOpenTheBrowserOrAnotherArticle() throws Exception {
        MainActivity activity = launch().get();
        row(activity, "Card force").performClick();
        TextView text = articleText(activity, "Card force");

        // link finds the ClickableSpan by its visible text and calls onClick as a tap would; a
        // link to the web starts an ACTION_VIEW intent.
        link(text, "card manipulation").onClick(text);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Card_manipulation", browser.getDataString());

        // A link whose text is another article's title opens that article in place; articleText
        // waits until the action bar shows that title.
        link(text, "Coin vanish").onClick(text);
        assertTrue(articleText(activity, "Coin vanish").getText().toString().contains("stays in the right"));
    }

    @Test
    public void anArticleWithoutAnImageFileShowsTheLauncherIcon() throws Exception {
        MainActivity activity = launch().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_6, 0);
        idle();

        BitmapDrawable launcher = (BitmapDrawable) activity.getResources().getDrawable(R.mipmap.ic_launcher);
        BitmapDrawable missing = image(row(activity, "Mirror box"));
        BitmapDrawable shipped = image(row(activity, "Levitation"));
        // The bitmaps are compared by content with sameAs: the row whose image file is missing
        // shows exactly the launcher icon, while a row with a shipped image shows something else.
        assertTrue(launcher.getBitmap().sameAs(missing.getBitmap()));
        assertFalse(launcher.getBitmap().sameAs(shipped.getBitmap()));
    }

    @Test
    public void titlesLoseTheirZeroPaddingAndOnlyPlanningGetsTheIntro() {
        // The columns are named through ArticleEntry. The HTML is empty and the image path null,
        // since only the titles and the intro view are checked.
        MatrixCursor cursor = new MatrixCursor(new String[]{ArticleEntry.COLUMN_LANG, ArticleEntry.COLUMN_SECTION,
                ArticleEntry.COLUMN_TITLE, ArticleEntry.COLUMN_FILE_NAME, ArticleEntry.COLUMN_HTML_ARTICLE,
                ArticleEntry.COLUMN_IMG_PATH});
        cursor.addRow(new Object[]{"en", "planning", "05", "a", "", null});
        cursor.addRow(new Object[]{"en", "planning", "Week 07", "b", "", null});
        cursor.addRow(new Object[]{"en", "planning", "Week 10", "c", "", null});

        // The listener is null because no row is clicked. In this two-argument form, row 0 of the
        // planning section shows firstTextView and later rows hide it.
        ListAdapter list = new ListAdapter(RuntimeEnvironment.getApplication(), null);
        list.swapCursor(cursor);
        // A leading zero is dropped: "05" becomes "5" and "Week 07" becomes "Week 7", while "Week
        // 10" keeps its zero because it does not lead a number.
        assertEquals("5", bind(list, 0).titleTextView.getText().toString());
        assertEquals("Week 7", bind(list, 1).titleTextView.getText().toString());
        assertEquals("Week 10", bind(list, 2).titleTextView.getText().toString());
        assertEquals(View.VISIBLE, bind(list, 0).firstTextView.getVisibility());
        assertEquals(View.GONE, bind(list, 1).firstTextView.getVisibility());

        // The three-argument form with true, as SearchResultFragment uses it, hides the intro even
        // on row 0.
        ListAdapter search = new ListAdapter(RuntimeEnvironment.getApplication(), null, true);
        search.swapCursor(cursor);
        assertEquals(View.GONE, bind(search, 0).firstTextView.getVisibility());

        // the article page drops the padding as its row does
        MainActivity activity = launch().get();
        ArticleFrag article = ArticleFrag.newInstance("a", "en");
        activity.getFragmentManager().beginTransaction().replace(R.id.container, article).commit();
        idle();
        // onLoadFinished is fed the same cursor directly; the page for file "a" has the title "05"
        // and the action bar shows "5".
        article.onLoadFinished(null, cursor);
        assertEquals("5", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void orderedListsAreNumberedFromOneEachTime() {
        // handleTag is called directly, with a null last argument, so no activity or layout is
        // needed.
        ArticleFrag article = new ArticleFrag();
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int list = 0; list < 2; list++) {
            article.handleTag(true, "ol", text, null);
            for (int item = 0; item < 2; item++) {
                article.handleTag(true, "li", text, null);
                article.handleTag(false, "li", text, null);
            }
            article.handleTag(false, "ol", text, null);
        }
        // Each li opening appends a newline, a tab and its number; the counter restarts at 1 when
        // a new ol opens, so two lists of two items give 1, 2, 1, 2.
        assertEquals("\n\t1. \n\t2. \n\t1. \n\t2. ", text.toString());
    }

    private static ListAdapter.ListViewHolder bind(ListAdapter adapter, int position) {
        // A fresh holder is made for each call inside a throwaway FrameLayout, so each bind shows
        // one position on its own.
        ListAdapter.ListViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static BitmapDrawable image(View row) {
        // The cast fails the test if the row shows a drawable that is not a bitmap.
        return (BitmapDrawable) ((ImageView) row.findViewById(R.id.image_view)).getDrawable();
    }

    /**
     * The article page's text, once the page titled so has loaded.
     */
    private static TextView articleText(final MainActivity activity, final String title) throws Exception {
        // Both conditions are needed: non-empty text and a matching title, so that the page shown
        // before a link click is not returned while the new one loads.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView text = activity.findViewById(R.id.textview);
                return text != null && text.length() > 0 && title.equals(activity.getSupportActionBar().getTitle());
            }
        });
        return activity.findViewById(R.id.textview);
    }

    private static ClickableSpan link(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Spans are matched by the exact text they cover; the test fails when no span covers
            // the label.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label)) {
                return span;
            }
        }
        throw new AssertionError("no link " + label);
    }
}
