/*
 * Tests the search panel opened from the action_search menu item. A submitted query lists the
 * matching articles and goes into the search history, and a query that matches nothing gives an
 * empty list. Typed text narrows the suggestions without regard to case, and a tapped suggestion
 * lists that article. Past queries are offered again after the activity is recreated. Queries are
 * typed into searchEditText_input and sent with IME_ACTION_SEARCH, and the history is read back
 * from SearchHistoryTable.
 */
package com.TalvaTec.magic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.TalvaTec.magic.TestHelpers.articleList;
import static com.TalvaTec.magic.TestHelpers.idle;
import static com.TalvaTec.magic.TestHelpers.launch;
import static com.TalvaTec.magic.TestHelpers.rowTitles;
import static com.TalvaTec.magic.TestHelpers.texts;
import static com.TalvaTec.magic.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aSubmittedQueryListsTheMatchingArticlesAndIsKept() throws Exception {
        MainActivity activity = launch().get();
        submit(activity, "card");

        // After a submit the search panel hides and the result list fills the container.
        assertEquals(View.GONE, activity.findViewById(R.id.searchView).getVisibility());
        assertEquals(Arrays.asList("Card force", "Card flourish"), rowTitles(activity));
        assertEquals("card", history(activity).get(0));

        openSearch(activity);
        EditText field = activity.findViewById(R.id.searchEditText_input);
        // Reopening the panel shows the last query with all four characters selected, 0 to 4, so
        // typing replaces it.
        assertEquals("card", field.getText().toString());
        assertEquals(0, field.getSelectionStart());
        assertEquals(4, field.getSelectionEnd());
    }

    @Test
    public void aQueryThatMatchesNothingGivesAnEmptyList() throws Exception {
        MainActivity activity = launch().get();
        // The starting list is waited for first, so the search replaces a list that has finished
        // loading.
        articleList(activity);
        submit(activity, "zzz");

        assertEquals(Collections.emptyList(), rowTitles(activity));
    }

    @Test
    public void typingNarrowsTheSuggestionsAndATapListsThatArticle() throws Exception {
        MainActivity activity = launch().get();
        openSearch(activity);
        final MainActivity main = activity;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until suggestionsList holds 16 entries before filtering.
                return main.suggestionsList.size() == 16;
            }
        });
        RecyclerView suggestions = suggestionList(activity);

        ((EditText) activity.findViewById(R.id.searchEditText_input)).setText("VANISH");
        // Typing "VANISH" in capitals leaves only "Coin vanish", so the filter ignores case.
        assertEquals(Collections.singletonList("Coin vanish"), texts(suggestions, R.id.textView_item_text));

        suggestions.getChildAt(0).performClick();
        idle();
        assertEquals(Collections.singletonList("Coin vanish"), rowTitles(activity));
        // A tapped suggestion stores the article title in the history.
        assertEquals("Coin vanish", history(activity).get(0));
    }

    @Test
    public void theHistoryIsOfferedAgainAfterTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = launch();
        submit(controller.get(), "rope");
        submit(controller.get(), "coin");
        submit(controller.get(), "rope");

        // recreate builds a new activity, so the history must come from SearchHistoryTable's
        // storage.
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        openSearch(activity);
        ((EditText) activity.findViewById(R.id.searchEditText_input)).setText("");
        List<String> offered = texts(suggestionList(activity), R.id.textView_item_text);
        // Recent queries come first, newest first and with the repeated "rope" listed once,
        // followed by article titles; only the first three entries are checked.
        assertEquals(Arrays.asList("rope", "coin", "Card force"), offered.subList(0, 3));
    }

    private static void openSearch(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView).getVisibility());
    }

    private static void submit(MainActivity activity, String query) {
        openSearch(activity);
        EditText field = activity.findViewById(R.id.searchEditText_input);
        field.setText(query);
        // onEditorAction with IME_ACTION_SEARCH stands in for pressing the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static RecyclerView suggestionList(MainActivity activity) {
        View field = activity.findViewById(R.id.searchEditText_input);
        ViewGroup panel = (ViewGroup) field.getParent();
        // The suggestion list is taken to be the last child of the input field's parent.
        return (RecyclerView) panel.getChildAt(panel.getChildCount() - 1);
    }

    private static List<String> history(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (SearchItem item : new SearchHistoryTable(activity).getAllItems(1)) {
            texts.add(item.getText().toString());
        }
        return texts;
    }
}
