/*
 * Starts the app on a served list with one category of two channels, the first listing two
 * addresses, and checks that playback begins on that channel's first address.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;

import app.channel.ChannelPlaylist;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends PlayerTestBase {

    @Test
    public void loginOpensThePlayerOnTheFirstChannel() {
        String first = live("/cctv1.m3u8");
        start("央视,#genre#\nCCTV1," + first + "#" + live("/cctv1b.m3u8") + "\nCCTV2," + live("/cctv2.m3u8") + "\n");
        waitFor(() -> player.altPlayer.isPlaying());
        assertEquals("CCTV1", player.playlist.getCurrentChannel().name);
        assertEquals(first, ChannelPlaylist.lastSource);
        assertEquals(Arrays.asList("央视"), ChannelPlaylist.categoryNames);
    }
}
