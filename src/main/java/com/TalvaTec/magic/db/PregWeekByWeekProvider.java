/*
 * Answers article queries from the database opened by PregWeekByWeekDbOpenHelper and rejects every
 * insert, delete and update. onCreate builds the helper. query passes the caller's projection,
 * selection, arguments and order straight to the article table, with no grouping, and ties the
 * cursor to the request Uri.
 */
package com.TalvaTec.magic.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the bundled articles at PregWeekByWeekContract.ArticleEntry.CONTENT_URI. The articles
 * are read-only.
 */
public class PregWeekByWeekProvider extends ContentProvider {

    private PregWeekByWeekDbOpenHelper dbOpenHelper;

    @Override
    public boolean onCreate() {
        dbOpenHelper = new PregWeekByWeekDbOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbOpenHelper.getReadableDatabase().query(PregWeekByWeekContract.ArticleEntry.TABLE_NAME,
                projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor is registered for change notifications on the request Uri, which a
        // CursorLoader watches in order to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets the same type; neither this method nor query checks the Uri.
        return PregWeekByWeekContract.ArticleEntry.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The articles are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The articles are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The articles are read-only");
    }
}
