/*
 * Shared listener that ignores popup dismissal, for popups that need a dismiss listener but no
 * reaction.
 */
package app.channel.menu;

import android.widget.PopupWindow;

/** A PopupWindow.OnDismissListener with an empty body. */
public final class DismissNoOp implements PopupWindow.OnDismissListener {

    public static final DismissNoOp INSTANCE = new DismissNoOp();

    private DismissNoOp() {}

    @Override
    public final void onDismiss() {}
}
