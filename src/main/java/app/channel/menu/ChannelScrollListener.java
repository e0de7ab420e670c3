package app.channel.menu;

import a.l.c.s;

public class ChannelScrollListener extends s.q {

    public final PlaybackState controller;

    public ChannelScrollListener(PlaybackState playbackState) {
        controller = playbackState;
    }

    @Override
    public void a(s recyclerView, int newState) {
        // Any scroll state change, whatever newState holds, restarts the menu's 10-second dismiss
        // timer.
        controller.scheduleDismiss();
    }
}
