/*
 * Main screen with a drawer, a toolbar, a search view and one container whose fragment is swapped
 * between section lists, search results and articles. onCreate counts launches in preferences,
 * sets up the drawer and picks the content language. On first creation only, it shows the first
 * section list, then configures search and creates the banner and review helpers. Opening search
 * fills suggestions from history and then appends article titles from the provider. Submitting a
 * query or tapping a suggestion records it in history and opens SearchResultFragment.
 * bannersHelper follows the activity's pause, resume and destroy.
 */
package com.TalvaTec.magic;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TalvaTec.magic.db.PregWeekByWeekContract;
import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "recipes_main_dishes";
    private static final String COUNT_LAUNCHES = "launch_count";
    private static final String IS_SHOW_DIALOG = "is_show_dialog";
    private static final String ADMOB_ENABLE_CONFIG_KEY = "admob_enabled";
    private static final int ARTICLE_SUGGESTION_LOADER = 2;

    /**
     * Key for the history rows this screen uses; the same value is read in showSearchView and
     * given to the search adapter.
     */
    Integer databaseKey = 1;


    public BannersHelper bannersHelper;
    SharedPreferences sharedPreferences;

    SearchHistoryTable historyDatabase;
    SearchView searchView;
    /**
     * The same list object is handed to SearchAdapter, so refilling it here changes what the
     * search view offers.
     */
    List<SearchItem> suggestionsList;

    String lang;

    private Toolbar toolbar;

    /**
     * Last submitted search text, put back into the input the next time search opens.
     */
    private String query;

    /**
     * Requires initSearchView to have run, since that creates suggestionsList, historyDatabase and
     * searchView.
     */
    void showSearchView() {
        // The list is cleared before reloading, so opening search again rebuilds it instead of
        // stacking another copy of the history.
        suggestionsList.clear();
        suggestionsList.addAll(historyDatabase.getAllItems(databaseKey));

        // If this loader already has data from an earlier opening, initLoader hands it to these
        // callbacks right away, so titles are appended again after the fresh history items.
        getLoaderManager().initLoader(ARTICLE_SUGGESTION_LOADER, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Only the title column is fetched, since only titles become suggestions.
                String querySelect = "title";
                String lang;
                // Same language rule as in onCreate: any code in the Utils list maps to "ru", so
                // "uk" gives "ru" and "de" stays "de".
                if (Utils.getRuLangArrayList().contains(getResources().getConfiguration().locale.getLanguage())) {
                    lang = "ru";
                } else {
                    lang = getResources().getConfiguration().locale.getLanguage();
                }
                return new CursorLoader(MainActivity.this, PregWeekByWeekContract.ArticleEntry.CONTENT_URI,
                        new String[]{querySelect}, "lang=?", new String[]{lang}, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // moveToFirst returns false on an empty cursor, so no titles are added when the
                // language has no articles.
                if(data.moveToFirst()) {
                    do {
                        suggestionsList.add(new SearchItem(data.getString(data.getColumnIndex("title"))));
                    } while (data.moveToNext());
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
        searchView.open(true);
        // A remembered query is restored and fully selected, so typing replaces it while pressing
        // search reuses it.
        if (!TextUtils.isEmpty(query)) {
            EditText queryTextView = searchView.findViewById(R.id.searchEditText_input);
            queryTextView.setText(query);
            queryTextView.setSelection(0,query.length());
            Log.i(TAG, "showSearchView: " + query);
        }
    }

    void initSearchView() {
        searchView = findViewById(R.id.searchView);
        historyDatabase = new SearchHistoryTable(this);

        searchView.setVersion(1001);
        searchView.setVersionMargins(2000);
        searchView.setHint(R.string.search);
        // With clearing turned off on open and close, the search view keeps its text between
        // openings.
        searchView.setShouldClearOnOpen(false);

        searchView.setShouldClearOnClose(false);
        searchView.setDivider(false);
        searchView.setVoice(false);
        searchView.setAnimationDuration(300);
        searchView.setShadowColor(getResources().getColor(R.color.search_shadow_layout));
        searchView.setTheme(3000, false);

        suggestionsList = new ArrayList<>();
        List<SearchItem> resultsList = new ArrayList<>();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.close(false);
                // The submitted text is stored in history for later suggestions and kept in the
                // field for showSearchView to restore.
                historyDatabase.addItem(new SearchItem(query));
                MainActivity.this.query = query;

                getFragmentManager().beginTransaction()
                        .replace(R.id.container, SearchResultFragment.newInstance(query))
                        .addToBackStack(null).commit();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        SearchAdapter mSearchAdapter = new SearchAdapter(this, suggestionsList);

        mSearchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchView.close(false);
                // The suggestion text is read from the tapped row's view rather than looked up by
                // position; unlike a submit, it does not update the remembered query.
                CharSequence text = ((TextView) view.findViewById(R.id.textView_item_text)).getText();
                historyDatabase.addItem(new SearchItem(text));
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, SearchResultFragment.newInstance(text.toString()))
                        .addToBackStack(null).commit();
            }
        });

        // Uses the same key as the history read in showSearchView, so both work on the same set of
        // saved searches.
        mSearchAdapter.setDatabaseKey(databaseKey);

        searchView.setAdapter(mSearchAdapter);


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // get shared preferences to count number of launches
        sharedPreferences = getPreferences(MODE_PRIVATE);
        // A missing entry counts as 0, so the first launch stores 1; apply writes the new count in
        // the background.
        int count = sharedPreferences.getInt(COUNT_LAUNCHES, 0);
        Log.i(TAG, "onCreate: count= " + count);
        count = count + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COUNT_LAUNCHES, count);
        editor.apply();





        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState makes the toolbar's drawer icon match whether the drawer starts open or
        // closed.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Locale current = getResources().getConfiguration().locale;

        // Content language is "ru" for any device language in the Utils list and otherwise the
        // device's own code; it is passed to every list fragment this activity creates.
        if (Utils.getRuLangArrayList().contains(getResources().getConfiguration().locale.getLanguage())) {
            lang = "ru";
        } else {
            lang = getResources().getConfiguration().locale.getLanguage();
        }

        // This runs only on first creation; on recreation the FragmentManager restores the shown
        // fragment.
        if (savedInstanceState == null) {
            Log.i(TAG, "onCreate: " + current.getLanguage());

            // The title is set here at once; ListFragment sets it again from its section when it
            // resumes.
            getSupportActionBar().setTitle(getResources().getString(R.string.dw_1));
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_1), lang))
                    .commit();
        }

        // Must run before the menu can call showSearchView, which relies on the objects created
        // here.
        initSearchView();

        // Created here because onResume, which runs after onCreate, calls bannersHelper straight
        // away.
        bannersHelper = new BannersHelper(this);
        CheckReviewHelper checkReviewHelper = new CheckReviewHelper(this);
        checkReviewHelper.checkReview();

    }


    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when it is closed does the default handling pop
        // the back stack or finish.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                showSearchView();
                return true;




            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.i(TAG, "onNavigationItemSelected: "+id);



        // Only the first drawer item adds its transaction to the back stack; the others replace
        // the container without one. Any id not matched still closes the drawer and returns true.
        if (id == R.id.nav_1) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_1),lang))
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_2) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_2), lang))
                    .commit();

        } else if (id == R.id.nav_3) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_3), lang))
                    .commit();

        } else if (id == R.id.nav_4) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_4), lang))
                    .commit();

        } else if (id == R.id.nav_5) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_5), lang))
                    .commit();

        } else if (id == R.id.nav_6) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_6), lang))
                    .commit();

        } else if (id == R.id.nav_7) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_7), lang))
                    .commit();

        } else if (id == R.id.nav_8) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(getString(R.string.dw_8), lang))
                    .commit();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onPause() {
        // The helper is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the activity is in the foreground.
        bannersHelper.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannersHelper.onResume();
    }

    @Override
    public void onDestroy() {
        // The helper is torn down before the activity finishes destroying.
        bannersHelper.onDestroy();
        super.onDestroy();
    }
}
