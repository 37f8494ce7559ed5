/*
 * Stand-in for com.lapism.searchview, a search view library that no registry here serves: a small
 * working replacement with only the members this app calls. SearchItem is the text of one row.
 */
package com.lapism.searchview;

public class SearchItem {
    private final CharSequence text;

    public SearchItem(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
