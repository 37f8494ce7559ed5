/*
 * Rewrites styled text so each URLSpan becomes a CustomerTextClick span over the same range. When
 * tapped, that span either opens a browser or shows an in-app article in the shared container.
 * reformatText stores the language in a static field that every span reads at click time, so all
 * spans use the language from the most recent call.
 */
package com.TalvaTec.magic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.TalvaTec.magic.fragments.ArticleFrag;

public class MakeLinksClickable {
    private final static String LOG = MakeLinksClickable.class.getSimpleName();
    public static String lang;

    public static SpannableStringBuilder reformatText(CharSequence oldText, Activity activity, String lang) {
        MakeLinksClickable.lang = lang;
        // The text must already be a Spannable; any other CharSequence makes this cast throw
        // ClassCastException.
        Spannable spannable = (Spannable) oldText;

        // Spans are read from the original, and the builder holds the same characters, so the
        // original start and end offsets are valid in the copy.
        URLSpan[] urls = spannable.getSpans(0, oldText.length(), URLSpan.class);
        SpannableStringBuilder result = new SpannableStringBuilder(oldText);
        for (URLSpan span : urls) {
            result.removeSpan(span);
            result.setSpan(new CustomerTextClick(span.getURL(), activity), spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static class CustomerTextClick extends ClickableSpan {
        String mUrl;
        Activity activity;
        public CustomerTextClick(String url, Activity activity) {
            mUrl = url;
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            Log.i(LOG, "url clicked: " + mUrl);
            // Any link containing "http" anywhere opens in a browser; any other value is treated
            // as an article file name and opened in the container with a back-stack entry.
            if (mUrl.contains("http")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(mUrl));
                activity.startActivity(browserIntent);
            } else {
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.container, ArticleFrag.newInstance(
                                mUrl, lang))
                        .addToBackStack(null).commit();
            }
        }
    }
}
