/*
 * Binds list rows from a Cursor passed in through swapCursor, converting each row to an article
 * with PregWeekByWeekContract. Each row shows a cleaned-up title and an image read from the app
 * assets, falling back to the launcher icon. Clicks pass the article's file name to the listener.
 * The first row of the "planning" section, outside search mode, also shows a fixed introductory
 * HTML block and a divider.
 */
package com.TalvaTec.magic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalvaTec.magic.db.PregWeekByWeekContract;
import com.TalvaTec.magic.model.PregWeekByWeekArticle;

import java.io.IOException;
import java.io.InputStream;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

    private Context context;
    private Cursor cursor;
    private ListFragment.OnArticleClickListener listener;
    private boolean isSearchFragment = false;

    public ListAdapter(final Context context, final ListFragment.OnArticleClickListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * When search is true, the introductory block is never shown, even on a planning first row.
     */
    public ListAdapter(final Context context, final ListFragment.OnArticleClickListener listener, final boolean search) {
        this.context = context;
        this.listener = listener;
        isSearchFragment = search;
    }

    @Override
    public ListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item, parent,
                false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        final PregWeekByWeekArticle pregWeekByWeekArticle = PregWeekByWeekContract.convertCursorToArticle(
                getItem(position));
        String title = pregWeekByWeekArticle.getTitle();

        // A leading "0" is cut, so "05" becomes "5". Otherwise, titles ending in "01" to "09" lose
        // every "0" they contain, so "Week 07" becomes "Week 7".
        if (title.startsWith("0")) {
            title = title.substring(1, title.length());
        } else if (title.endsWith("01") || title.endsWith("02") || title.endsWith("03") || title.endsWith("04") || title.endsWith("05") || title.endsWith("06") || title.endsWith("07") || title.endsWith("08") || title.endsWith("09")) {
            title = title.replace("0","");
        }

        // The null checks cover list_item layouts without these views. The else branch hides both
        // views, so a recycled holder does not keep the intro on other rows.
        if (position==0 && holder.firstTextView!=null && pregWeekByWeekArticle.getSection().equals("planning") && !isSearchFragment) {
            holder.firstTextView.setVisibility(View.VISIBLE);
            holder.firstTextView.setText(Html.fromHtml("<h2><font color=\"#008000\">\n" +
                    "\tThinking of starting a family?</font></h2>\n" +
                    "<p class=\"cms-warning-body\">Do you want to start trying for a baby?<br>\n" +
                    "\tAre you worried you won\u2019t be able to get pregnant?<br>\n" +
                    "\tAre you trying to get pregnant, but it hasn\u2019t happened yet?</p>\n" +
                    "<p>This information explains how you can prepare for pregnancy, how conception (getting pregnant) occurs and how you can improve your chances of getting pregnant. It also explains where you can get help if you are finding it difficult to get pregnant.</p>\n" +
                    "<p>If you are the partner of a woman who is trying for a baby you will also find useful information in this booklet. Many pregnancies are unplanned \u2013 if you have just found out you are pregnant unexpectedly, the information on this page will still be useful to you.</p>"));
            if (holder.divider != null) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else if (holder.firstTextView!=null) {
            holder.firstTextView.setVisibility(View.GONE);
            if (holder.divider!=null) {
                holder.divider.setVisibility(View.GONE);
            }
        }

        holder.titleTextView.setText(title);

        //set image
        Drawable drawable = getDrawable(pregWeekByWeekArticle.getImgPath());
        if (drawable != null) {
            holder.imageView.setImageDrawable(drawable);
        } else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, pregWeekByWeekArticle.getFileName());
            }
        });
    }

    /**
     * Drops the first character of the path before opening it from the assets, so "/img/a.png"
     * opens "img/a.png". It returns null for a null path or an IO failure, and the caller then
     * uses the launcher icon.
     */
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        if (source != null) {
            try (InputStream in = context.getAssets().open(source.substring(1, source.length()))) {
                drawable = Drawable.createFromStream(in, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }


    @Override
    public int getItemCount() {
        // Reports 0 rows until a cursor is supplied.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Replaces the cursor and rebinds every row; the previous cursor is not closed here, so its
     * owner must close it.
     */
    public void swapCursor(final Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Returns the single shared cursor moved to the row, so it must be converted before the next
     * move. A closed cursor is returned without moving.
     */
    private Cursor getItem(final int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    /**
     * Caches the row's views once per inflated item so that binding avoids repeated lookups.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        TextView firstTextView;
        ImageView imageView;
        View divider;
        View mainView;

        ListViewHolder(final View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.title_text_view);
            firstTextView = itemView.findViewById(R.id.first_text_view);
            imageView = itemView.findViewById(R.id.image_view);
            divider = itemView.findViewById(R.id.view_divider);
            mainView = itemView;

        }
    }
}
