/*
 * Shows one article, chosen by file name and language, in a TextView. onCreateView reads the
 * arguments that newInstance stored, and onActivityCreated then starts a CursorLoader that selects
 * on them. onLoadFinished turns the first matching row into an article and sets the action-bar
 * title. It then rewrites some HTML tags and renders the result with Html.fromHtml, using this
 * fragment as image getter and tag handler, before MakeLinksClickable reformats it. The fields
 * first, index and parent carry list state between handleTag calls.
 */
package com.TalvaTec.magic.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalvaTec.magic.MainActivity;
import com.TalvaTec.magic.MakeLinksClickable;
import com.TalvaTec.magic.R;
import com.TalvaTec.magic.Utils;
import com.TalvaTec.magic.db.PregWeekByWeekContract;
import com.TalvaTec.magic.model.PregWeekByWeekArticle;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.XMLReader;

public class ArticleFrag extends Fragment implements Html.ImageGetter, Html.TagHandler, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ArticleFrag.class";

    /**
     * Tells the opening call for an li tag from the closing one, because handleTag ignores its
     * opening flag.
     */
    boolean first = true;
    int index = 1;
    String parent = null;

    public static final String FILE_NAME = "filename";
    public static final String LANG = "lang";

    private String fileName, lang;

    TextView textView;

    private static final int ARTICLE_LOADER = 2;

    public static ArticleFrag newInstance(String fileName, String lang) {
        ArticleFrag fragment = new ArticleFrag();
        Bundle args = new Bundle();
        args.putString(FILE_NAME, fileName);
        args.putString(LANG, lang);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container,
                false);

        if (getArguments() != null) {
            fileName = getArguments().getString(FILE_NAME);
            lang = getArguments().getString(LANG);
        }

        textView = view.findViewById(R.id.textview);

        // The host must be MainActivity, otherwise this cast throws.
        MainActivity activity = (MainActivity) getActivity();
        activity.bannersHelper.showAllBanners();

        return view;
    }

    @Override
    public Drawable getDrawable(String source) {
        Log.i(TAG, "getDrawable: " + source);
        Drawable d = null;
        // Drops the first character of the src, so "/img/a.png" opens asset "img/a.png"; on
        // IOException d stays null and null is returned.
        try (InputStream in = getActivity().getAssets().open(source.substring(1, source.length()))) {
            d = Drawable.createFromStream(in, null);

            Log.i(TAG, "getDrawable: "+d.getIntrinsicWidth()+"x"+d.getIntrinsicHeight());

            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();

            // scale the image to the screen width, keeping its aspect ratio
            int wScr = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            int hScr = (int)(wScr*((double) h / w) );

            Log.i(TAG, "getDrawable: "+wScr+" x "+hScr);

            d.setBounds(0, 0, wScr, hScr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        // Html.fromHtml calls this for each tag it does not handle itself, once at the opening and
        // once at the closing; ul and ol only record the list kind, and ol restarts numbering at
        // 1.
        if (tag.equals("ul")){
            parent = "ul";
        } else if (tag.equals("ol")){
            parent = "ol";
            index = 1;
        }
        // parent must already hold a list kind. An li in a ul writes a newline, a tab and a bullet
        // on its first call and a newline on its second. In an ol the first call writes "\n\t1. ",
        // then "\n\t2. " for the next item, and the second call only resets first.
        if (tag.equals("li")) {
            if (parent.equals("ul")) {
                if (first) {
                    output.append("\n\t");
                    output.append("\u2022 ");
                    first = false;
                } else {
                    first = true;
                    output.append("\n");
                }
            } else {
                if (first) {
                    output.append("\n\t");
                    output.append(index + ". ");
                    first = false;
                    index++;
                } else {
                    first = true;
                }
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so fileName and lang are set when onCreateLoader builds the
        // query.
        getLoaderManager().initLoader(ARTICLE_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The two arguments bind to file_name and lang in that order; the null projection returns
        // every column, which convertCursorToArticle needs.
        String[] selectionArgs = new String[]{fileName, lang};

        CursorLoader cursorLoader = new CursorLoader(getActivity(), PregWeekByWeekContract.ArticleEntry.CONTENT_URI, null, PregWeekByWeekContract.ArticleEntry.COLUMN_FILE_NAME + "=?" + " AND "+ PregWeekByWeekContract.ArticleEntry.COLUMN_LANG +"=?", selectionArgs, null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.i(MainActivity.TAG, "onLoadFinished: " + data.getCount());
        // Only the first row is used; an empty result leaves the view unchanged.
        if (data.moveToFirst()) {
            PregWeekByWeekArticle article = PregWeekByWeekContract.convertCursorToArticle(data);

            String title = article.getTitle();
            // A leading zero is dropped, so "05" becomes "5"; otherwise a title ending in 01 to 09
            // loses every zero character, so "Week 05" becomes "Week 5".
            if (title.startsWith("0")){
                title = title.substring(1, title.length());
            } else if (title.endsWith("01") || title.endsWith("02") || title.endsWith("03")|| title.endsWith("04")|| title.endsWith("05")|| title.endsWith("06")|| title.endsWith("07")|| title.endsWith("08")|| title.endsWith("09")){
                title = title.replace("0", "");
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");

            // Blockquote tags are removed and each h2 heading's text is wrapped in a green font
            // tag before parsing.
            String html_text = article.getHtmlArticle().replace("<blockquote>", "").replace("</blockquote>", "").replace("<h2>", "<h2><font color=\"#008000\">").replace("</h2>", "</font></h2>");

            SpannableString ss = new SpannableString(Html.fromHtml(html_text,
                    this, this));

            textView.setText(ss);
            textView.setLinksClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // The rendered text is rewrapped by MakeLinksClickable, with "ru" when the device
            // language is in Utils.getRuLangArrayList() and "en" otherwise.
            CharSequence sequence = textView.getText();
            if (sequence instanceof Spannable) {
                String linkLang;
                if (Utils.getRuLangArrayList().contains(this.getResources().getConfiguration().locale.getLanguage())) {
                    linkLang = "ru";
                } else {
                    linkLang = "en";
                }
                textView.setText(MakeLinksClickable.reformatText(sequence, getActivity(), linkLang));
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
