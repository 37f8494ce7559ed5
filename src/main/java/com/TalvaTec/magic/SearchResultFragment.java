/*
 * Lists the articles whose title contains a search query and whose language matches the device's,
 * and opens a tapped one. onCreateView builds the list and its adapter and settles lang.
 * onActivityCreated then starts the loader, whose onCreateLoader reads the query from the
 * arguments and asks the article provider. onLoadFinished and onLoaderReset hand the cursor to the
 * adapter. lang is used both in the query and in the row click, so it must be set before the
 * loader starts.
 */
package com.TalvaTec.magic;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalvaTec.magic.db.PregWeekByWeekContract;
import com.TalvaTec.magic.fragments.ArticleFrag;

/**
 * Lists the articles of the current language whose title contains the query, in the rows of
 * ListFragment without the intro text.
 */
public class SearchResultFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String QUERY_KEY = "query";
    private static final int SEARCH_LOADER = 1;
    private ListAdapter adapter;
    private String lang;

    /**
     * The query is kept in the arguments bundle rather than a field, so it is still there when the
     * platform recreates the fragment and onCreateLoader runs again.
     */
    public static SearchResultFragment newInstance(String query) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(QUERY_KEY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The same language rule as MainActivity.
        lang = getResources().getConfiguration().locale.getLanguage();
        // Any language in Utils.getRuLangArrayList is mapped to "ru", so those locales search the
        // Russian articles.
        if (Utils.getRuLangArrayList().contains(lang)) {
            lang = "ru";
        }
        // The trailing true keeps firstTextView hidden even on row 0, as ReadingTest checks.
        adapter = new ListAdapter(getActivity(), new ListFragment.OnArticleClickListener() {
            @Override
            public void onClick(View v, String fileName) {
                // The result list is replaced in R.id.container and the step goes on the back
                // stack, so back returns to these results.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ArticleFrag.newInstance(fileName, lang))
                        .addToBackStack(null).commit();
            }
        }, true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView because onCreateLoader needs lang and onLoadFinished needs
        // adapter.
        getLoaderManager().initLoader(SEARCH_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String query = getArguments().getString(QUERY_KEY);
        // The query is wrapped in % wildcards and bound as an argument, so "card" matches any
        // title containing it. SQLite's LIKE ignores case for ASCII, which is why "card" finds
        // "Card force". A null projection returns every column.
        return new CursorLoader(getActivity(), PregWeekByWeekContract.ArticleEntry.CONTENT_URI, null,
                "lang=? AND title LIKE ?", new String[]{lang, "%" + query + "%"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is dropped here so the adapter keeps none that the loader is about to
        // release.
        adapter.swapCursor(null);
    }
}
