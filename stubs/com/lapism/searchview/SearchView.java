/*
 * Stand-in for com.lapism.searchview, a search view library that no registry here serves: a small
 * working replacement with only the members this app calls. SearchView is a hidden panel over the
 * screen: a text field, a divider and the adapter's suggestions, shown by open and hidden by close.
 */
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Imitates the library's search panel as a hidden overlay: a single-line field, a divider and a
 * list backed by a SearchAdapter. Each text change filters the adapter and then reports the text
 * to the listener; the search action or an Enter key-down submits the current text. open shows the
 * panel, fades it in only when asked, refilters and focuses the field, while close hides it at
 * once whatever its argument. The version, margin, voice and theme setters only store their values
 * and change nothing on screen.
 */
public class SearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText editText;
    private final View divider;
    private final RecyclerView recyclerView;
    private SearchAdapter adapter;
    private OnQueryTextListener onQueryTextListener;
    private boolean shouldClearOnOpen;
    private boolean shouldClearOnClose;
    private int animationDuration;
    private int version;
    private int versionMargins;
    private boolean voice;
    private int theme;
    private boolean themeLight;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        // The panel takes the touches meant for the screen under it.
        setClickable(true);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setId(R.id.searchEditText_input);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        panel.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(getResources().getDisplayMetrics().density))));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        panel.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.filter(s);
                }
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (onQueryTextListener != null) {
                        onQueryTextListener.onQueryTextSubmit(editText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void open(boolean animate) {
        if (shouldClearOnOpen) {
            editText.setText("");
        }
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(animationDuration);
        }
        if (adapter != null) {
            adapter.filter(editText.getText());
        }
        editText.requestFocus();
    }

    public void close(boolean animate) {
        if (shouldClearOnClose) {
            editText.setText("");
        }
        setVisibility(GONE);
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setShouldClearOnOpen(boolean shouldClearOnOpen) {
        this.shouldClearOnOpen = shouldClearOnOpen;
    }

    public void setShouldClearOnClose(boolean shouldClearOnClose) {
        this.shouldClearOnClose = shouldClearOnClose;
    }

    public void setDivider(boolean divider) {
        this.divider.setVisibility(divider ? VISIBLE : GONE);
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * The colour behind the open panel.
     */
    public void setShadowColor(int color) {
        setBackgroundColor(color);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionMargins(int versionMargins) {
        this.versionMargins = versionMargins;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public void setTheme(int theme, boolean light) {
        this.theme = theme;
        themeLight = light;
    }
}
