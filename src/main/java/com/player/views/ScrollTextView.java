package com.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Single-line TextView whose MARQUEE ellipsize scrolls forever without real focus. */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setMarqueeRepeatLimit(-1);
    }

    // A marquee only runs in a focused (or selected) TextView.
    @Override
    public boolean isFocused() {
        return true;
    }
}
