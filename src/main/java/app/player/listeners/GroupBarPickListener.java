/*
 * Adapts the channel group bar's pick event for the activity: each pick passes pos and idx
 * unchanged to the activity's onChannelPicked.
 */
package app.player.listeners;

import app.channel.menu.ChannelGroupBar;

import com.player.activity.PlayerActivity;

public final class GroupBarPickListener implements ChannelGroupBar.ChannelPickListener {
    private final PlayerActivity activity;

    public GroupBarPickListener(PlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onPick(int pos, int idx){
        activity.onChannelPicked(pos, idx);
    }
}
