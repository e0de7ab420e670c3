/*
 * Loads startup data on two background threads and publishes it through static fields. start sets
 * infoText on the calling thread, then one thread downloads the loading image and moves it onto
 * the file DeviceInfoPopup reads. The other fetches the channel list text, builds the playlist,
 * reports readiness and then unpacks the packed settings data. Both listeners run on that worker
 * thread and are called without null checks, so they must be set before start.
 */
package app.net;

import android.content.Context;
import android.util.Base64;

import app.channel.ChannelPlaylist;

import com.player.activity.MyApplication;

import common.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import setting.MySettings;

/**
 * Startup data is kept in static fields shared across the app. They stay empty or null until the
 * worker threads of start finish.
 */
public class AppInitializer {
    public static String channelList = "";
    public static String infoText = "";
    public static JSONArray listOfChannels;
    public static String unpackedData;
    public static ArrayList<String> entries = new ArrayList<>();
    public static boolean enabled = true;
    public static boolean initialized;
    public static ChannelPlaylist playlist;
    public Context context;
    public ReadyListener readyListener;
    public ErrorListener errorListener;

    public interface ReadyListener {
        /**
         * Receives null in this code; the list text itself is read from channelList.
         */
        void onAppReady(String playlist);
    }

    public interface ErrorListener {
        void onAppError(String error);
    }

    public AppInitializer(Context ctx) {
        new JSONArray();
        this.context = ctx;
    }

    public void start() {
        char[] enc = "\u44c8\u7e9f\u8470\u71bc\u459a\u5a4d\u7807\u54b5\u558f\u5858\u7276\u8bfd\u69a1\u9b19\u4541\u587a\u923f\uf4bb\u6095\u8479\u5f1f\u8055\u7dc9\u566a\u683f\u6cf4\u79ff\uf4bb\u5329\u5917\u69a1\u724c\u62ba\u5928\u8b4a\u502d\u5981\u795b\u717c\u5917\u5071\u7020\u6762\uf4bb\u6cbe\u6ab8\u8bb2\u8040\u8be3\u774c\u7413\u458c\u0be6\u0be6\uf4ad\u0b85\u0b81\u0b85\u0b87\u0b81\u0b8e\u0b81\u0b87\u3bb5".toCharArray();

        // XORs every char in place with 0xbb7; the result becomes the title text.
        for(int i = 0; i < enc.length; i++) {
            enc[i] ^= 0xbb7;
        }

        // Set before any thread starts, so the title is ready as soon as start returns.
        infoText = new String(enc);

        new Thread(() -> {
            String logoUrl = MySettings.get().getLoadingImage();
            // The download goes to a separate cache name; the logo file is only replaced
            // afterwards by the rename below.
            NetUtils.downloadToFile(logoUrl, "login_cache");

            File cache = new File(MyApplication.instance.getFilesDir() + "/" + "login_cache");
            File livesLogo = new File(MyApplication.instance.getFilesDir() + "/" + "login");

            // a failed download leaves the logo there was
            if (cache.exists() && livesLogo.exists()) {
                livesLogo.delete();
            }

            // renameTo returns false without throwing when no cache file exists; the result is
            // ignored.
            cache.renameTo(livesLogo);
        }).start();





        new Thread(() -> {
            try {
                String listOfChannel = AppUtils.fetchText(MySettings.get().getChannelUrl());
                // Stored before the playlist is built and before the ready listener runs.
                channelList = listOfChannel;
                playlist = new ChannelPlaylist(context);
                // Readiness is reported before unpackedData is set, so a listener can't rely on it
                // yet.
                readyListener.onAppReady(null);

                String packedData = MySettings.get().getPackedData();
                // Base64-decodes, then zlib-inflates. NetUtils.inflate returns null on bad data,
                // which makes the String constructor throw, so the error listener can run after
                // the ready listener already has.
                unpackedData = new String(NetUtils.inflate(Base64.decode(packedData.getBytes(), Base64.DEFAULT)), "utf-8");

            } catch (Exception ex) {
                ex.printStackTrace();
                // getMessage may be null, which is passed on as is.
                errorListener.onAppError(ex.getMessage());
            }
        }).start();
    }

}
