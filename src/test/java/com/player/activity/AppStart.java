package com.player.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.channel.Channel;
import app.channel.ChannelPlaylist;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import setting.MySettings;

/**
 * The start: runs the app as the host would, under Robolectric.
 * mvn -q test -Dtest=AppStart [-Dchannels=URL] [-Dkeys=DPAD_DOWN,MENU,...]
 * Prints the playing channel and the categories, sends the keys, writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String channels = System.getProperty("channels");
        if (channels != null) {
            MySettings.get().saveChannelUrl(channels);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        PlayerTestBase.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next[0]).setup().get();
        settle(1000);
        System.out.println("categories: " + String.join(", ", ChannelPlaylist.categoryNames));
        print("start", player);
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.trim().isEmpty()) {
                continue;
            }
            PlayerTestBase.key(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            settle(300);
            print(key.trim(), player);
        }
        Bitmap screen = ShadowInstrumentation.getInstrumentation().getUiAutomation().takeScreenshot();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    // lets worker threads (player, EPG) report, then runs what is due on the main thread
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(300);
        PlayerTestBase.idle(millis);
    }

    private static void print(String step, PlayerActivity player) {
        Channel channel = player.playlist.getCurrentChannel();
        System.out.println(step + ": " + channel.number + " " + channel.name + " " + ChannelPlaylist.lastSource);
    }
}
