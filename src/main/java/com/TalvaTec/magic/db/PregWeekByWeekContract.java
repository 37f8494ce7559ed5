/*
 * Defines the content-provider contract for article and favorite data: table and column names,
 * content URIs under CONTENT_AUTHORITY and MIME types. It also converts between a
 * PregWeekByWeekArticle and its six article columns. ArticleFrag queries ArticleEntry.CONTENT_URI
 * and turns the returned row into an article with convertCursorToArticle;
 * convertArticleToContentValues builds the matching values for writes.
 */
package com.TalvaTec.magic.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.TalvaTec.magic.model.PregWeekByWeekArticle;

public class PregWeekByWeekContract {


    /**
     * CONTENT_AUTHORITY is a compile-time constant, so it is already inlined here even though it
     * is declared on the next line.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + PregWeekByWeekContract.CONTENT_AUTHORITY);
    public static final String CONTENT_AUTHORITY = "com.TalvaTec.magic.";
    public static final String PATH_ARTICLE = "article";
    public static final String PATH_FAVORITES = "favorites";

    public static final class ArticleEntry implements BaseColumns {

        public static final String TABLE_NAME = "Article";
        public static final String COLUMN_LANG = "lang";
        public static final String COLUMN_SECTION = "section";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_FILE_NAME = "file_name";
        public static final String COLUMN_HTML_ARTICLE = "html";
        public static final String COLUMN_IMG_PATH = "img_path";

        public static final Uri CONTENT_URI = PregWeekByWeekContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARTICLE).build();

        /**
         * The dir type describes a multi-row result and the item type a single row; both end in
         * the authority and "/article".
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ARTICLE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ARTICLE;

        /**
         * Appends the id as a final path segment, so id 42 gives CONTENT_URI followed by "/42".
         */
        public static Uri buildArticleUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

    }

    public static final class FavoriteEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_FAVORITES;
        public static final String COLUMN_ID = "artist_id";

        public static final Uri CONTENT_URI = PregWeekByWeekContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITES).build();

        /**
         * Unlike the article types, this one embeds a fixed literal segment instead of
         * CONTENT_AUTHORITY.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.PregnancyCalendar/" + PATH_FAVORITES;

        public static Uri buildFavoriteUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first
     * (ArticleFrag uses moveToFirst). The projection must include all six article columns, which a
     * null projection does.
     */
    public static PregWeekByWeekArticle convertCursorToArticle(Cursor c) {
            String lang = c.getString(c.getColumnIndex(ArticleEntry.COLUMN_LANG));
            String section = c.getString(c.getColumnIndex(ArticleEntry.COLUMN_SECTION));
            String title = c.getString(c.getColumnIndex(ArticleEntry.COLUMN_TITLE));
            String fileName = c.getString(c.getColumnIndex(ArticleEntry.COLUMN_FILE_NAME));
            String htmlArticle = c.getString(c.getColumnIndex(ArticleEntry.COLUMN_HTML_ARTICLE));
            String img_path = c.getString(c.getColumnIndex(ArticleEntry.COLUMN_IMG_PATH));

            return new PregWeekByWeekArticle(lang, section, title, fileName, htmlArticle, img_path);
    }

    /**
     * Mirrors convertCursorToArticle over the same six columns; _ID is not put, so these values
     * carry no row id.
     */
    public static ContentValues convertArticleToContentValues(PregWeekByWeekArticle article) {
        ContentValues val = new ContentValues();

        val.put(ArticleEntry.COLUMN_LANG, article.getLang());
        val.put(ArticleEntry.COLUMN_SECTION, article.getSection());
        val.put(ArticleEntry.COLUMN_TITLE, article.getTitle());
        val.put(ArticleEntry.COLUMN_FILE_NAME, article.getFileName());
        val.put(ArticleEntry.COLUMN_HTML_ARTICLE, article.getHtmlArticle());
        val.put(ArticleEntry.COLUMN_IMG_PATH, article.getImgPath());

        return val;
    }



}
