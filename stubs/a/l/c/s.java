// Stand-in for the support library's RecyclerView (obfuscated names): a vertical list that builds every row at once.
package a.l.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class s extends ScrollView {
    private final LinearLayout rows;
    private final ArrayList<z> holders = new ArrayList<>();
    private final ArrayList<q> listeners = new ArrayList<>();
    private final o layoutManager = new o();
    private e<z> adapter;
    private int pendingTop = -1;
    private int pendingVisible = -1;
    // True while scrolling programmatically or in layout; RecyclerView reports no scroll state then.
    private boolean quiet;

    public s(Context context) {
        this(context, null);
    }

    public s(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Rows take focus, not the list itself.
        setFocusable(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(e<?> adapter) {
        if (this.adapter != null) {
            this.adapter.list = null;
        }
        for (z holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        rows.removeAllViews();
        this.adapter = (e<z>) adapter;
        adapter.list = this;
        bindAll();
    }

    public o getLayoutManager() {
        return layoutManager;
    }

    public void a(q listener) {
        listeners.add(listener);
    }

    /** The row view that contains child, or null. */
    public View b(View child) {
        View view = child;
        ViewParent parent = view.getParent();
        while (parent != rows) {
            if (!(parent instanceof View)) {
                return null;
            }
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    /** The holder of the row that contains child, or null. */
    public z c(View child) {
        View row = b(child);
        return row == null ? null : holders.get(rows.indexOfChild(row));
    }

    /** Scrolls (smoothly) just enough that the row at position is visible. */
    public void d(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        if (isLayoutRequested() || getHeight() == 0) {
            pendingVisible = position;
            return;
        }
        reveal(position);
    }

    private void reveal(int position) {
        View row = rows.getChildAt(position);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (row.getTop() < getScrollY()) {
            smoothScrollTo(0, row.getTop());
        } else if (row.getBottom() > getScrollY() + height) {
            smoothScrollTo(0, row.getBottom() - height);
        }
    }

    // Creates or removes rows to match the adapter's count, then binds every row.
    void bindAll() {
        matchCount();
        for (int i = 0; i < holders.size(); i++) {
            bind(i);
        }
    }

    // As the library's next layout after a row changed: as many rows as the adapter's count now
    // gives, the new ones and the changed one bound, none past the end.
    void layoutChanged(int position) {
        int bound = holders.size();
        matchCount();
        for (int i = bound; i < holders.size(); i++) {
            bind(i);
        }
        bind(position);
    }

    private void matchCount() {
        int count = adapter.a();
        while (holders.size() > count) {
            holders.remove(holders.size() - 1).position = -1;
            rows.removeViewAt(rows.getChildCount() - 1);
        }
        while (holders.size() < count) {
            z holder = adapter.a(rows, 0);
            holders.add(holder);
            rows.addView(holder.a_4);
        }
    }

    void bind(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        z holder = holders.get(position);
        holder.position = position;
        adapter.a(holder, position);
    }

    void scrollToTop(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        if (isLayoutRequested() || getHeight() == 0) {
            pendingTop = position;
            return;
        }
        quiet = true;
        scrollTo(0, rows.getChildAt(position).getTop());
        quiet = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        quiet = true;
        super.onLayout(changed, l, t, r, b);
        if (pendingTop >= 0 && pendingTop < holders.size()) {
            scrollTo(0, rows.getChildAt(pendingTop).getTop());
        }
        if (pendingVisible >= 0 && pendingVisible < holders.size()) {
            reveal(pendingVisible);
        }
        pendingTop = -1;
        pendingVisible = -1;
        quiet = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!quiet) {
            for (q listener : new ArrayList<>(listeners)) {
                listener.a(this, 2); // 2 = RecyclerView's SCROLL_STATE_SETTLING
            }
        }
    }

    public abstract static class e<VH extends z> {
        public final f a_4 = new f(this);
        s list;

        public abstract VH a(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        public abstract int a();

        /** Re-binds the row at position on the next pass, after the current event, as the library does. */
        public final void a(int position) {
            if (list != null) {
                list.post(() -> list.layoutChanged(position));
            }
        }
    }

    /** The adapter's change observer. */
    public static class f {
        private final e<?> adapter;

        f(e<?> adapter) {
            this.adapter = adapter;
        }

        /** Matches the rows to the adapter's count and re-binds them all. */
        public final void a() {
            if (adapter.list != null) {
                adapter.list.bindAll();
            }
        }

        public final void a(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                adapter.a(positionStart + i);
            }
        }
    }

    public static class z {
        public final View a_4;
        int position = -1;

        public z(View itemView) {
            a_4 = itemView;
        }

        public final int d() {
            return position;
        }
    }

    public abstract static class q {
        public void a(s recyclerView, int newState) {
        }
    }

    public class o {
        /** Scrolls so the row at position is at the top, after layout if one is pending. */
        public void g(int position) {
            scrollToTop(position);
        }
    }
}
