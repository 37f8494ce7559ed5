/*
 * Opens the prepackaged SQLite database "filename_magic.db" through SQLiteAssetHelper, which
 * copies it from the app's assets, at schema version 2.
 */
package com.TalvaTec.magic.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class PregWeekByWeekDbOpenHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "filename_magic.db";
    private static final int DATABASE_VERSION = 2;

    public PregWeekByWeekDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
