/*
 * EPG callback bound to a single channel: once the list arrives, it is passed together with that
 * channel to the activity's static showEpg.
 */
package app.player.listeners;

import app.channel.Channel;
import app.channel.EpgList;
import app.net.EpgLoader;

import com.player.activity.PlayerActivity;

public final class PlayerInfoListener implements EpgLoader.EpgCallback {
    private final Channel channel;

    public PlayerInfoListener(Channel channel){
        this.channel = channel;
    }

    @Override
    public final void onEpgLoaded(EpgList epgList){
        PlayerActivity.showEpg(channel, epgList);
    }
}
