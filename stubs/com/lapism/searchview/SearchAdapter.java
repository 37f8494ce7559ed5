/*
 * Stand-in for com.lapism.searchview, a search view library that no registry here serves: a small
 * working replacement with only the members this app calls. SearchAdapter shows, one TextView a
 * row, the items of the caller's list that contain the typed text.
 */
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<SearchItem> suggestions;
    private final List<SearchItem> results = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private Integer databaseKey;

    /**
     * Keeps the list itself, so the caller may refill it between searches.
     */
    public SearchAdapter(Context context, List<SearchItem> suggestions) {
        this.context = context;
        this.suggestions = suggestions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setDatabaseKey(Integer key) {
        databaseKey = key;
    }

    /**
     * Shows the suggestions that contain the text, ignoring case; an empty text shows them all.
     */
    void filter(CharSequence text) {
        String query = text.toString().toLowerCase(Locale.getDefault());
        results.clear();
        for (SearchItem item : suggestions) {
            if (item.getText().toString().toLowerCase(Locale.getDefault()).contains(query)) {
                results.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setId(R.id.textView_item_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textView.setText(results.get(position).getText());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
