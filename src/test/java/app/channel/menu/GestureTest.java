/*
 * Checks touch gestures on a started player. Vertical swipes on the right half switch channel and
 * on the left half set the volume; horizontal swipes switch source, or seek once the stream allows
 * it. Taps open the channel menu or the traditional list, and a long press opens the settings
 * menu. swipe presses at (x, y) with no hold time, then moves through the given coordinate pairs.
 */
package app.channel.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import app.channel.ChannelPlaylist;

import com.player.activity.MyApplication;
import com.player.activity.PlayerTestBase;

import org.junit.Test;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GestureTest extends PlayerTestBase {

    /**
     * The 0 is the hold time; longPressOpensTheSettingsMenu passes 1000 instead.
     */
    void swipe(float x, float y, float... moves) {
        touch(player, 0, x, y, moves);
    }

    void startThree() {
        start("央视,#genre#\nA," + live("/a.m3u8") + "\nB," + live("/b.m3u8") + "\nC," + live("/c.m3u8") + "\n");
        // Waits for playback, so the gestures act on a running stream.
        waitFor(() -> player.altPlayer.isPlaying());
    }

    @Test
    public void verticalSwipeOnTheRightChangesChannelOncePerTouch() {
        startThree();
        // An upward swipe over two moves switches only once, from A at 0 back to C at 2.
        swipe(1500, 800, 1500, 600, 1500, 300);
        assertEquals(2, ChannelPlaylist.channelIndex);
        assertEquals(url("/c.m3u8"), ChannelPlaylist.lastSource);
        // Reversing the switch style makes the same upward swipe go forward from C at 2 to A at 0.
        MySettings.get().toggleSwitchStyle();
        swipe(1500, 800, 1500, 600);
        assertEquals(0, ChannelPlaylist.channelIndex);
    }

    @Test
    public void verticalSwipeOnTheLeftSetsTheVolumeWithinItsRange() {
        AudioManager audio = (AudioManager) MyApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        startThree();
        // a swipe of 2/45 of the height is two steps up from the volume at start
        swipe(400, 900, 400, 852);
        // Ten steps plus two make twelve; 80% means twelve of fifteen.
        assertEquals("音量  80%", player.volumeView.getText().toString());
        // With 48 px equal to two steps, one step is 24 px: 540 px up reaches the top of 15, then
        // 200 px down takes 8 steps, leaving 7, shown as 46%.
        swipe(400, 900, 400, 360, 400, 560);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("音量  46%", player.volumeView.getText().toString());
        assertTrue(player.volumeView.isShown());
        // Volume swipes on the left leave the channel unchanged.
        assertEquals(0, ChannelPlaylist.channelIndex);
        // The volume label hides about two seconds after the swipe.
        idle(2100);
        assertFalse(player.volumeView.isShown());
    }

    @Test
    public void horizontalSwipeSwitchesSourceUntilTheStreamIsSeekable() {
        // The VOD list ends with EXT-X-ENDLIST, so that source is seekable, unlike the live one
        // listed first.
        pages.put("/vod.m3u8", "#EXTM3U\n#EXTINF:100,\na.ts\n#EXT-X-ENDLIST\n");
        start("点播,#genre#\nA," + live("/a.m3u8") + "#" + url("/vod.m3u8") + "\n");
        waitFor(() -> player.altPlayer.isPlaying());
        // While the stream is not seekable, a horizontal swipe switches to the next source.
        swipe(900, 500, 600, 510);
        assertEquals(url("/vod.m3u8"), ChannelPlaylist.lastSource);
        waitFor(() -> ChannelPlaylist.isSeekable);
        // Once seekable, the same swipe seeks instead: the source index stays 1 and the seek
        // overlay shows.
        swipe(900, 500, 600, 510);
        assertEquals(1, ChannelPlaylist.sourceIndex);
        assertTrue(player.seekOverlay.popup.isShowing());
    }

    @Test
    public void horizontalSwipeInTimeshiftWithSeekBackOffMovesAMinute() {
        serveTvod();
        MySettings.get().toggleSeekBackOn();
        start("回看,#genre#\nCCTV1," + live("/PLTV/1/index.m3u8") + "\n");
        waitFor(() -> player.altPlayer.isPlaying());
        // turned off while the timeshift stream plays
        MySettings.get().toggleSeekBackOn();
        long at = ChannelPlaylist.timeshiftSeconds;
        // A rightward swipe here still moves the timeshift back 60 s and replays a TVOD address
        // with playseek.
        swipe(600, 500, 900, 510);
        assertEquals(at - 60, ChannelPlaylist.timeshiftSeconds);
        assertTrue(((IjkMediaPlayer) player.altPlayer.mediaPlayer).path.contains("/TVOD/1/index.m3u8?playseek="));
        assertTrue(player.seekOverlay.popup.isShowing());
    }

    @Test
    public void tapOpensTheChannelMenuOrTheTraditionalList() {
        startThree();
        // A touch without moves counts as a tap.
        swipe(900, 500);
        assertTrue(player.channelMenu.isShowing());
        // in touch mode a channel is picked by tapping its row
        player.channelMenu.channelList.getLayoutManager().findViewByPosition(1).performClick();
        idle(100);
        assertEquals("B", player.playlist.getCurrentChannel().name);
        assertFalse(player.channelMenu.isShowing());
        MySettings.get().toggleListStyle();
        swipe(900, 500);
        assertTrue(player.groupBar.isShowing());
        assertFalse(player.channelMenu.isShowing());
    }

    @Test
    public void longPressOpensTheSettingsMenu() {
        startThree();
        // Holding the touch for 1000 ms makes it a long press.
        touch(player, 1000, 900, 500);
        assertTrue(player.settingsMenu.popup.isShowing());
        assertFalse(player.channelMenu.isShowing());
    }
}
