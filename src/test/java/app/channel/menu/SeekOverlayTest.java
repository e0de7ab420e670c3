/*
 * Checks the seek overlay opened by arrow keys: ten-second seeks and pause on a VOD, and timeshift
 * on live addresses that can be rewritten to a playback address. For timeshift it checks the step
 * per key, the growth of the step while a key is held, day jumps and the stop at the present time.
 * Each case reads the address handed to the ijk player and compares it with one built from
 * ChannelPlaylist.timeshiftSeconds using seek.
 */
package app.channel.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.channel.ChannelPlaylist;

import com.player.activity.PlayerTestBase;

import java.text.SimpleDateFormat;

import org.junit.Test;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SeekOverlayTest extends PlayerTestBase {

    @Test
    public void arrowsOnAVodOpenTheOverlayWhichSeeksTenSecondsAndPauses() {
        // Serves a 100-second VOD, so seeks have room on both sides.
        pages.put("/vod.m3u8", "#EXTM3U\n#EXTINF:100,\na.ts\n#EXT-X-ENDLIST\n");
        start("点播,#genre#\nVOD," + url("/vod.m3u8") + "\n");
        waitFor(() -> ChannelPlaylist.isSeekable && player.altPlayer.isPlaying());
        // The first right only opens the overlay; later arrows seek.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(player.seekOverlay.popup.isShowing());
        // One right moves 10 s ahead, and the following left comes back to 0.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(10, player.altPlayer.getCurrentPosition() / 1000);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, player.altPlayer.getCurrentPosition() / 1000);
        assertEquals(url("/vod.m3u8"), ChannelPlaylist.lastSource);

        // OK pauses, and the overlay stays open while paused even after 11 s.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.altPlayer.isPlaying());
        idle(11000);
        assertTrue(player.seekOverlay.popup.isShowing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.altPlayer.isPlaying());
        // After OK resumes play, the overlay hides within 11 s.
        idle(11000);
        assertFalse(player.seekOverlay.popup.isShowing());
    }

    @Test
    public void timeshiftPlaysTheTvodAddressAtTheBarTimeAndADayBack() {
        serveTvod();
        MySettings.get().toggleSeekBackOn();
        // The expected address swaps PLTV for TVOD, playtype live for timeshift and protocol http
        // for hls, keeps id, and appends playseek.
        String query = "?playtype=live&protocol=http&id=7";
        start("回看,#genre#\nCCTV1," + live("/PLTV/88/224/index.m3u8" + query) + "\n");
        waitFor(() -> player.altPlayer.isPlaying());
        assertTrue(ChannelPlaylist.isTimeshift);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(player.seekOverlay.popup.isShowing());
        long at = ChannelPlaylist.timeshiftSeconds;
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(at - 60, ChannelPlaylist.timeshiftSeconds);
        assertEquals(url("/TVOD/88/224/index.m3u8?playtype=timeshift&protocol=hls&id=7&playseek=") + seek(at - 60), path());
        // Up goes back one day, 86400 s.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(path().endsWith("&playseek=" + seek(at - 60 - 86400)));
    }

    @Test
    public void aHeldArrowGrowsTheTimeshiftStepWhichStopsAtNow() {
        serveTvod();
        MySettings.get().toggleSeekBackOn();
        start("回看,#genre#\nCCTV1," + live("/PLTV/1/index.m3u8") + "\n");
        waitFor(() -> player.altPlayer.isPlaying());
        // This first left only opens the overlay, so at is the start time before any step.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        long at = ChannelPlaylist.timeshiftSeconds;
        // right stops within a minute of now
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right would pass the present time, so the time stays at.
        assertEquals(at, ChannelPlaylist.timeshiftSeconds);
        // Three ACTION_DOWN events without an ACTION_UP act as a held key.
        for (int i = 0; i < 3; i++) {
            send(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The steps grow by a quarter each, truncated: 60, 75, 93 (from 93.75), 116 (from 116.25),
        // 344 s in total.
        assertEquals(at - 60 - 75 - 93 - 116, ChannelPlaylist.timeshiftSeconds);
        // released, the step is 60 s again
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(at - 344 - 60, ChannelPlaylist.timeshiftSeconds);
        // down goes a day forward, or to now when that would pass it
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // A day forward would pass the present, so the time lands at now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ChannelPlaylist.timeshiftSeconds) < 5);
        assertTrue(path().startsWith(url("/TVOD/1/index.m3u8?playseek=")));

        // This address form maps to a lookback path with start and end as path segments and an
        // empty query.
        ChannelPlaylist.lastSource = url("/ysten-businessmobile/live/cctv1/1.m3u8");
        player.seekOverlay.playTimeshift(at);
        assertEquals(url("/ysten-businessmobile/lookback/cctv1/") + seek(at).replace('-', '/') + "/1.m3u8?", path());
    }

    static String seek(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The window starts at the given second and ends three hours later, each formatted as
        // yyyyMMddHHmmss and joined by "-".
        return format.format(seconds * 1000) + "-" + format.format(seconds * 1000 + 3 * 3600 * 1000);
    }

    String path() {
        return ((IjkMediaPlayer) player.altPlayer.mediaPlayer).path;
    }
}
