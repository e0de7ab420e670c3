package com.player.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The list view used in the menu layouts: a vertical list. */
public class RVListView extends RecyclerView {

    public RVListView(Context context) {
        this(context, null);
    }

    public RVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // rows are re-bound in place, so a row that asks for focus while it binds keeps it
        setItemAnimator(null);
    }
}
