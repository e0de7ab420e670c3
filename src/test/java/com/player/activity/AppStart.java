/*
 * Runs LoginActivity, waits for the intent it starts, and builds PlayerActivity from that intent,
 * the way the device would. After each key or touch, real threads get a short sleep and the main
 * looper is advanced before a one-line status is printed. The status reads state that the player
 * tests also use, such as the playing view, the open menus, the latest dialog and the focused
 * view. The channels, keys and wait system properties steer a run, so the class is a manual
 * harness more than an assertion test.
 */
package com.player.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.channel.Channel;
import app.channel.ChannelPlaylist;

import com.player.views.GVideoPlayer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The start: runs the app as the host would, under Robolectric.
 * mvn -q test -Dtest=AppStart [-Dchannels=URL] [-Dkeys=DPAD_DOWN,MENU,TAP:x:y,PRESS:x:y,SWIPE:x:y:x2:y2,...] [-Dwait=SECONDS]
 * Prints the playing channel and the categories, sends the keys and touches, keeps running for
 * the wait (printing the categories when they change), writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String channels = System.getProperty("channels");
        // Saved before the login activity starts so that it loads this list.
        if (channels != null) {
            MySettings.get().saveChannelUrl(channels);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent it is polling for.
        PlayerTestBase.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next[0]).setup().get();
        settle(1000);
        System.out.println("categories: " + String.join(", ", ChannelPlaylist.categoryNames));
        print("start", player);
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.trim().isEmpty()) {
                continue;
            }
            // "TAP:x:y" splits into three parts with no moves; "SWIPE:x:y:x2:y2" gives moves {x2,
            // y2}; only PRESS holds for 1000 ms.
            String[] touch = key.trim().split(":");
            if (touch.length > 2) {
                float[] moves = new float[touch.length - 3];
                for (int i = 0; i < moves.length; i++) {
                    moves[i] = Float.parseFloat(touch[i + 3]);
                }
                PlayerTestBase.touch(player, touch[0].equals("PRESS") ? 1000 : 0, Float.parseFloat(touch[1]), Float.parseFloat(touch[2]), moves);
            } else {
                // Two parts or fewer are read as a key name, so "DPAD_DOWN" becomes
                // KEYCODE_DPAD_DOWN.
                PlayerTestBase.key(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            }
            settle(300);
            print(key.trim(), player);
        }
        String categories = String.join(", ", ChannelPlaylist.categoryNames);
        // wait defaults to 0 seconds, which skips the loop; otherwise it polls until the time is
        // up and prints the category names only when they change.
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("wait", 0); System.currentTimeMillis() < end; ) {
            settle(0);
            String now = String.join(", ", ChannelPlaylist.categoryNames);
            if (!now.equals(categories)) {
                categories = now;
                System.out.println("categories: " + categories);
            }
        }
        // Taking the screenshot depends on the native graphics mode set on the class.
        Bitmap screen = ShadowInstrumentation.getInstrumentation().getUiAutomation().takeScreenshot();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    // lets worker threads (player, EPG) report, then runs what is due on the main thread
    private static void settle(long millis) throws InterruptedException {
        // The 300 ms sleep is real time, while millis only moves the looper's clock.
        Thread.sleep(300);
        PlayerTestBase.idle(millis);
    }

    private static void print(String step, PlayerActivity player) {
        Channel channel = player.playlist.getCurrentChannel();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View focus = PlayerTestBase.focusedWindow().findFocus();
        // Reports on whichever player view is on screen, preferring altPlayer.
        GVideoPlayer view = player.altPlayer.isShown() ? player.altPlayer : player.videoPlayer;
        // An empty path means no media player has been created yet.
        String playing = view.mediaPlayer == null ? "" : ((IjkMediaPlayer) view.mediaPlayer).path;
        // The line always has the channel number, name and source; each later part appears only
        // when that state differs from plain playback.
        System.out.println(step + ": " + channel.number + " " + channel.name + " " + ChannelPlaylist.lastSource
                + (playing.equals(ChannelPlaylist.lastSource) ? "" : " | playing " + playing)
                + (view.isPlaying() ? "" : " | paused")
                + (player.volumeView.isShown() ? " | " + player.volumeView.getText() : "")
                + (player.channelMenu.isShowing() ? " | channel menu" : "")
                + (player.groupBar.isShowing() ? " | list " + player.groupBar.groupTitle.getText() : "")
                + (player.settingsMenu.popup != null && player.settingsMenu.popup.isShowing() ? " | settings" : "")
                + (player.seekOverlay.popup.isShowing() ? " | seek bar " + player.seekOverlay.seekBar.getProgress() : "")
                + (player.infoPopup.popupWindow.isShowing() ? " | device info" : "")
                + (player.isFinishing() ? " | exited" : "")
                + (dialog != null && dialog.isShowing() ? " | dialog" : "")
                + (focus instanceof TextView ? " | focus " + ((TextView) focus).getText() : ""));
    }
}
