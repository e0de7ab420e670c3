/*
 * Fetches the programme guide for one channel on a background thread, parses the JSON into an
 * EpgList and hands it to epgCallback on that thread. The remaining static helpers each cast their
 * Object arguments to a player, view, activity or settings type and forward a single call,
 * throwing ClassCastException if the type is wrong.
 */
package app.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;
import app.channel.EpgEntry;
import app.channel.EpgList;

import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;
import com.player.views.media.IjkVideoView;

import common.util.AppUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class EpgLoader {

    public interface EpgCallback {
        void onEpgLoaded(EpgList epgList);
    }

    public EpgCallback epgCallback;
    public static boolean isLoaded = false;

    public void loadEpg(String channelName) {
        String baseUrl = MySettings.get().getEpgUrl();

        // An empty guide URL turns the feature off; getEpgUrl must not return null.
        if (baseUrl.isEmpty()) return;

        new Thread(() -> {
            try {
                // URLEncoder encodes spaces as "+", which are rewritten to "%20", e.g. "News 1"
                // becomes "News%201"; a literal plus in the name is already "%2B" and is
                // unaffected.
                String urlStr = baseUrl + "?ch=" + URLEncoder.encode(channelName, "utf-8").replaceAll("\\+", "%20");
                String json = AppUtils.fetchText(urlStr);

                Log.i("XLIVE", "Log:" + urlStr);

                EpgList epgList = new EpgList();
                JSONObject obj = new JSONObject(json);

                Log.i("XLIVE", "Log:" + json);

                String name = obj.optString("channel_name");
                JSONArray arr = obj.optJSONArray("epg_data");

                // The callback fires only when "epg_data" is an array; an empty array still
                // delivers an empty list.
                if (arr != null) {
                    for (int i = 0; i < arr.length(); ++i) {
                        // A non-object element gives null here, and the following optString
                        // throws, which aborts the whole load into the catch below.
                        JSONObject epg = arr.optJSONObject(i);
                        String title = epg.optString("title");
                        String start = epg.optString("start");
                        String end = epg.optString("end");
                        epgList.add(new EpgEntry(start, end, title));
                    }

                    if (epgCallback != null) {
                        epgCallback.onEpgLoaded(epgList);
                    }
                }
            } catch (Exception e) {
                // Network, encoding or JSON failures are only printed, and the callback is not
                // called.
                e.printStackTrace();
            }
        }).start();
    }

    public static void releasePlayer(Object param) {
        ((IMediaPlayer) param).release();
    }

    public static boolean isPlayerActive(Object param) {
        return ((GVideoPlayer) param).isActive();
    }

    /**
     * Returns the started service's component, or null when no matching service exists.
     */
    public static ComponentName startService2(Object param, Object param2) {
        return ((Activity) param).startService((Intent) param2);
    }

    public static void setInfoListener2(Object param, Object param2) {
        ((IMediaPlayer) param).setOnInfoListener((IMediaPlayer.OnInfoListener) param2);
    }

    /**
     * XORs length shorts starting at index with key and keeps the low 16 bits as chars, e.g. 0x41
     * with key 1 gives 0x40; index plus length must lie within the array.
     */
    public static String decodeShorts(short[] encoded, int index, int length, int key) {
        final char[] string = new char[length];
        for (int i = 0; i < length; i++) {
            string[i] = (char) (encoded[index + i] ^ key);
        }
        return new String(string);
    }

    public static MySettings getSettings() {
        return MySettings.get();
    }

    public static void setPreparedListener2(Object param, Object param2) {
        ((IjkVideoView) param).setOnPreparedListener((IMediaPlayer.OnPreparedListener) param2);
    }

    public static void updatePlayerState(Object param) {
        ((PlayerActivity) param).updatePlayerState();
    }

    public static void scrollBy2(Object param, int x, int y) {
        ((RecyclerView) param).scrollBy(x, y);
    }

    public static boolean isDisabled() {
        return false;
    }

    public static ChannelCategory getCategory2(Object param) {
        return ((ChannelPlaylist) param).getCurrentCategory();
    }

    public static int getVideoWidth2(Object param) {
        return ((IMediaPlayer) param).getVideoWidth();
    }

    public static void setMargins2(Object param, int left, int top, int right, int bottom) {
        ((FrameLayout.LayoutParams) param).setMargins(left, top, right, bottom);
    }
}
