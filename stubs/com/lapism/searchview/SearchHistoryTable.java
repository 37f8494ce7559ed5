/*
 * Stand-in for com.lapism.searchview, a search view library that no registry here serves: a small
 * working replacement with only the members this app calls. SearchHistoryTable keeps the submitted
 * texts in an SQLite table on the device.
 */
package com.lapism.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTable {
    private static final String TABLE = "search_history";
    private final SQLiteOpenHelper helper;

    public SearchHistoryTable(Context context) {
        helper = new SQLiteOpenHelper(context, "search_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " text TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, key INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the text once, with no key: a repeat replaces the older row and so becomes the
     * newest.
     */
    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put("text", item.getText().toString());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The texts stored under the key, and those stored with no key, which belong to every key;
     * newest first.
     */
    public List<SearchItem> getAllItems(Integer key) {
        List<SearchItem> items = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"text"},
                "key IS NULL OR key = ?", new String[]{String.valueOf(key)}, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            items.add(new SearchItem(cursor.getString(0)));
        }
        cursor.close();
        return items;
    }
}
