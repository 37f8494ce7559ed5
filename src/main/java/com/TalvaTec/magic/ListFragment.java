/*
 * Shows a scrolling list of articles for one section and language, read from the article content
 * provider through a CursorLoader, and opens a tapped article in the shared container. newInstance
 * stores the section and language in the fragment arguments. onCreateView builds the RecyclerView
 * and adapter and reads those arguments back. onActivityCreated then starts the loader, whose
 * query needs both values, so the arguments must be read before the loader is created. Each loaded
 * cursor goes to the adapter, and a reset clears it.
 */
package com.TalvaTec.magic;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalvaTec.magic.db.PregWeekByWeekContract;
import com.TalvaTec.magic.fragments.ArticleFrag;

public class ListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String LANG_KEY = "lang";
    private static final String SECTION_KEY = "section";
    private String section;
    private ListAdapter adapter;
    private String lang;
    /**
     * Loader id; it only has to be unique within this fragment's LoaderManager.
     */
    private static final int PREGNANCY_LOADER = 0;
    private RecyclerView recyclerView;

    /**
     * Values travel in the arguments Bundle rather than a constructor because the framework keeps
     * the arguments when it recreates the fragment.
     */
    public static ListFragment newInstance(String section, String lang) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(SECTION_KEY, section);
        args.putString(LANG_KEY, lang);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title becomes the section name, and the subtitle is emptied each time so
        // nothing set by another screen on the shared action bar stays visible.
        if (section != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(section);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // Tells RecyclerView that adapter changes never change its own size, so it can skip a full
        // relayout when items change.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ListAdapter(getActivity(), new OnArticleClickListener() {
            @Override
            public void onClick(View v, String fileName) {
                // Replaces this list in the container with the chosen article and adds the step to
                // the back stack, so Back returns to the list.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ArticleFrag.newInstance(
                                fileName, lang))
                        .addToBackStack(null).commit();
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                getActivity()));
        // section and lang are set here, before onActivityCreated starts the loader whose
        // selection uses them.
        if (getArguments() != null) {
            section = getArguments().getString(SECTION_KEY);
            lang = getArguments().getString(LANG_KEY);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If a loader with this id already exists, for example after a configuration change,
        // initLoader reuses it and delivers its last result instead of querying again.
        getLoaderManager().initLoader(PREGNANCY_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder = null;
        // Only the section named exactly "week" is sorted by title ascending; any other section
        // passes a null sort order, so the provider's default order applies.
        if (section.equals("week"))
            sortOrder = "title ASC";
        Uri uri = PregWeekByWeekContract.ArticleEntry.CONTENT_URI;
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri,
                null, "section=? AND lang=?", new String[]{section, lang}, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.i(MainActivity.TAG, "onLoadFinished: " + data.getCount());
        // Gives the adapter the fresh cursor; the count is logged first, so an empty result shows
        // up as 0 in the log.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's data is no longer valid after a reset, so the adapter is given null and
        // stops using the old cursor.
        adapter.swapCursor(null);
    }


    /**
     * Called by the adapter when a row is tapped; the string argument is used as the article file
     * name that ArticleFrag opens.
     */
    public interface OnArticleClickListener {
        void onClick(View view, String recipe);
    }
}
