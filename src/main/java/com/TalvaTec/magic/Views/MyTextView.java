/*
 * Gives a TextView the "Appetite.ttf" font from the app's assets, applied by each constructor
 * after the superclass is set up; if loading throws, the stack trace is printed and the default
 * typeface stays. A static helper resolves colour resources.
 */
package com.TalvaTec.magic.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        setCustomFont(context);
    }

    /**
     * этот конструктор для написания в XML разметке
     */
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {
        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Appetite.ttf");
            setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the resolved colour for resource id, using ContextCompat on API 23 and later and the
     * Resources call on older versions.
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }
}
