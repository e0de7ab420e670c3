/*
 * Plays the player with remote keys and checks how channels, sources, decoders, remembered
 * positions, EPG and overlays respond. Each test sets MySettings switches before or after starting
 * from an inline playlist. It then reads ChannelPlaylist's static fields and the player's views,
 * and uses idle to move the looper's clock past the player's timers. In these playlists a category
 * named like L_1 is locked, and enterPassword("1") opens it.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.channel.Channel;
import app.channel.ChannelPlaylist;

import com.player.views.GVideoPlayer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerKeysTest extends PlayerTestBase {

    /**
     * The name of the channel the player is currently on.
     */
    String playing() {
        return player.playlist.getCurrentChannel().name;
    }

    @Test
    public void upAndDownWrapWithinTheCategoryAndReverse() {
        start("A,#genre#\na1," + live("/a1") + "\na2," + live("/a2") + "\nB,#genre#\nb1," + live("/b1") + "\n");
        // DOWN past a2, the last channel of A, wraps to a1 instead of going on into B.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("a2", playing());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("a1", playing());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("a2", playing());
        MySettings.get().toggleSwitchStyle();
        // With two channels, either direction from a2 lands on a1.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("a1", playing());
    }

    @Test
    public void crossingCategoriesSkipsLockedOnesAndTheSavedPositionIsRestored() {
        start("A,#genre#\na1," + live("/a1") + "\nB,#genre#\nb1," + live("/b1") + "\nb2," + live("/b2") + "\n"
                + "L_1,#genre#\nl1," + live("/l1") + "\n");
        // With this switch on, channel changes cross categories, and the locked L_1 is passed over
        // in both directions.
        MySettings.get().toggleSwitchChannelInAll();
        // UP from a1 wraps backwards to b2, the last channel of B.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("b2", playing());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("a1", playing());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("b1", playing());
        // A new playlist object reads back the saved position: B at category index 2, channel 0.
        new ChannelPlaylist(player);
        assertEquals(2, ChannelPlaylist.categoryIndex);
        assertEquals(0, ChannelPlaylist.channelIndex);
    }

    @Test
    public void digitsPlayTheChannelOfThatNumber() {
        start("A,#genre#\na1," + live("/a1") + "\nB,#genre#\nb1," + live("/b1") + "\nb2," + live("/b2") + "\n"
                + "L_1,#genre#\nl1," + live("/l1") + "\n");
        // The digit only shows in numberView; the channel changes after 2000 ms with no further
        // digit.
        key(KeyEvent.KEYCODE_3);
        assertEquals("3", player.numberView.getText().toString());
        assertEquals("a1", playing());
        idle(2000);
        // Numbering runs across categories: a1 is 1, b1 is 2 and b2 is 3.
        assertEquals("b2", playing());
        assertEquals(View.GONE, player.numberView.getVisibility());
        // a number that no channel has plays the first category's first channel
        key(KeyEvent.KEYCODE_9);
        idle(2000);
        assertEquals("a1", playing());
        // a locked category's channel plays after its password
        key(KeyEvent.KEYCODE_4);
        idle(2000);
        enterPassword("1");
        assertEquals("l1", playing());
    }

    @Test
    public void playingSetsTheStreamStateAndTheDecoderPicksTheView() {
        // These settings are saved before start so that the first channel already uses them.
        MySettings.get().toggleSeekBackOn();
        MySettings.get().saveUserAgent("UA1");
        MySettings.get().saveScreenScale(2);
        // A PLTV path with playtype=live marks the source as timeshift and keeps its query.
        String timeshift = live("/PLTV/1.m3u8?playtype=live&id=1");
        start("A,#genre#\na1," + timeshift + "\na2," + live("/a2") + "\n");
        assertTrue(ChannelPlaylist.isTimeshift);
        assertEquals("playtype=live&id=1", ChannelPlaylist.sourceQuery);
        // timeshiftSeconds is epoch seconds close to now; five seconds allows for a slow start.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ChannelPlaylist.timeshiftSeconds) < 5);
        assertEquals(View.VISIBLE, player.altPlayer.getVisibility());
        assertEquals("UA1", ((IjkMediaPlayer) player.altPlayer.mediaPlayer).options.get(IjkMediaPlayer.OPT_CATEGORY_FORMAT + ":user_agent"));
        assertEquals(2, player.altPlayer.screenScale);

        assertEquals("0", ((IjkMediaPlayer) player.altPlayer.mediaPlayer).options.get(IjkMediaPlayer.OPT_CATEGORY_CODEC + ":mediacodec"));
        // Decoder setting 4 takes effect at the next channel change: a2 plays in videoPlayer, with
        // mediacodec set to 1 and no user agent option.
        MySettings.get().saveMediaCodec(4);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(ChannelPlaylist.isTimeshift);
        assertEquals("", ChannelPlaylist.sourceQuery);
        assertEquals(View.GONE, player.altPlayer.getVisibility());
        assertEquals(View.VISIBLE, player.videoPlayer.getVisibility());
        assertEquals(null, ((IjkMediaPlayer) player.videoPlayer.mediaPlayer).options.get(IjkMediaPlayer.OPT_CATEGORY_FORMAT + ":user_agent"));
        assertEquals("1", ((IjkMediaPlayer) player.videoPlayer.mediaPlayer).options.get(IjkMediaPlayer.OPT_CATEGORY_CODEC + ":mediacodec"));
    }

    @Test
    public void sourcesChangeByKeysAfterTheTimeoutAndOnError() throws Exception {
        // The socket accepts connections but never answers, so the first source loads forever.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String never = "http://127.0.0.1:" + silent.getLocalPort() + "/never";
            // The four sources are never, s1, a missing page and s3.
            start("A,#genre#\na1," + never + "#" + live("/s1") + "#" + url("/missing") + "#" + live("/s3") + "\n");
            MySettings.get().saveTimeOut(0);
            // LEFT from source 0 wraps to the last one, index 3, and RIGHT from there wraps back
            // to 0.
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(3, ChannelPlaylist.sourceIndex);
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(never, ChannelPlaylist.lastSource);
            // A stored timeout of 0 is five seconds; after it, the player moves on to source 1.
            idle(5000);
            assertEquals(1, ChannelPlaylist.sourceIndex);
            waitFor(() -> player.altPlayer.isPlaying());
            // Source 2 fails with a missing page, so the player moves on by itself to source 3,
            // shown as 源4/4.
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            waitFor(() -> ChannelPlaylist.sourceIndex == 3);
            assertTrue(player.infoView.getText().toString().contains("源4/4"));
        }
    }

    @Test
    public void theSourceAndTheProgressAreRemembered() throws Exception {
        pages.put("/vod.m3u8", "#EXTM3U\n#EXTINF:600,\na.ts\n#EXT-X-ENDLIST\n");
        MySettings.get().toggleRememberURLIndex();
        MySettings.get().toggleRememberPlay();
        // The progress is stored in milliseconds under the source URL.
        MySettings.get().saveSeekPos(url("/vod.m3u8"), 120000);
        // a remembered source that the channel no longer has gives its first
        MySettings.get().saveUrlIndex("a2", 7);
        start("A,#genre#\na1," + live("/a1") + "#" + url("/vod.m3u8") + "\na2," + live("/a2") + "\n");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT chooses the VOD source, which seeks to the saved 120000 ms once it can seek.
        waitFor(() -> ChannelPlaylist.isSeekable);
        assertTrue(player.altPlayer.getCurrentPosition() >= 120000);
        // the progress is saved each second
        Thread.sleep(20);
        idle(1000);
        assertTrue(MySettings.get().getSeekPos(url("/vod.m3u8")) > 120000);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // a2's stored index 7 is past its single source, so its first source plays.
        assertEquals(url("/a2"), ChannelPlaylist.lastSource);
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Back on a1, the remembered source index brings back the VOD source.
        assertEquals(url("/vod.m3u8"), ChannelPlaylist.lastSource);
    }

    @Test
    public void theEpgOfThePlayingChannelIsStoredAndShown() {
        // The EPG is requested with the channel name URL-encoded; the entry with empty times is
        // still stored.
        pages.put("/epg?ch=CCTV%201", "{\"channel_name\":\"CCTV 1\",\"epg_data\":[{\"title\":\"新闻\",\"start\":\"00:00\",\"end\":\"23:59\"},"
                + "{\"title\":\"电影\",\"start\":\"\",\"end\":\"\"}]}");
        MySettings.get().saveEpgUrl(url("/epg"));
        start("A,#genre#\nCCTV 1," + live("/a1") + "\n");
        Channel channel = player.playlist.getCurrentChannel();
        waitFor(() -> channel.epg.size() == 2);
        String info = player.infoView.getText().toString();
        assertTrue(info, info.contains("新闻") && info.contains("电影") && info.contains("CCTV 1"));
        // The info overlay hides after five seconds.
        idle(5000);
        assertEquals(View.GONE, player.infoView.getVisibility());
    }

    @Test
    public void speedAndClockShowAsSoonAsTheirOptionIsOn() {
        start("A,#genre#\na1," + live("/a1") + "\n");
        assertEquals(View.GONE, player.speedView.getVisibility());
        MySettings.get().toggleShowNetSpeed();
        MySettings.get().toggleShowTime();
        assertEquals(View.VISIBLE, player.speedView.getVisibility());
        assertEquals(View.VISIBLE, player.timeView.getVisibility());
        // One second lets both overlays update once: speed in MB, clock as HH:MM:SS.
        idle(1000);
        assertTrue(player.speedView.getText().toString().endsWith("MB"));
        assertTrue(player.timeView.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        MySettings.get().toggleShowTime();
        assertEquals(View.GONE, player.timeView.getVisibility());
    }

    @Test
    public void backShowsTheDeviceInfoWhoseButtonsOpenSettingsAndExit() {
        start("A,#genre#\na1," + live("/a1") + "\n");
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(player.infoPopup.popupWindow.isShowing());
        // The source address is a dotted address on the web server's port 9889, and the device
        // code is 32 uppercase hex digits.
        assertTrue(player.infoPopup.sourceView.getText().toString().matches("传源地址：[0-9.]*:9889"));
        assertTrue(player.infoPopup.deviceCodeView.getText().toString().matches("设备码：[0-9A-F]{32}"));
        // the first OK leaves touch mode and focuses 选项设置, the second presses it
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.infoPopup.popupWindow.isShowing());
        assertTrue(player.settingsMenu.popup.isShowing());
        // From the settings menu, two BACKs, RIGHT and OK end the activity.
        keys(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isFinishing());
    }

    @Test
    public void quickExitLeavesAtOnce() {
        // With this switch on, BACK finishes the activity and never shows the device info.
        MySettings.get().toggleExitStyle();
        start("A,#genre#\na1," + live("/a1") + "\n");
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        assertFalse(player.infoPopup.popupWindow.isShowing());
    }
}
