/*
 * Restarts a ChannelMenu's dismiss timer whenever the channel column's scroll state changes, so
 * scrolling keeps the popup open.
 */
package app.channel.menu;

import androidx.recyclerview.widget.RecyclerView;

public class ChannelScrollListener extends RecyclerView.OnScrollListener {

    public final ChannelMenu controller;

    public ChannelScrollListener(ChannelMenu playbackState) {
        controller = playbackState;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        controller.scheduleDismiss();
    }
}
