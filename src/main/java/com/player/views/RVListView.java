package com.player.views;

import android.content.Context;
import android.util.AttributeSet;

/** The list view used in the menu layouts. */
public class RVListView extends a.l.c.s {

    public RVListView(Context context) {
        super(context);
    }

    public RVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
