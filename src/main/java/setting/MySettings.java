/*
 * Stores and reads each user setting under its own key in one private SharedPreferences file named
 * "settings", reached through a single lazily built instance kept on the application object.
 * Getters return a default when a key is absent: an empty string for text, zero or a stated index
 * for integers, and false for most flags. Writes go through apply, so they are queued to disk
 * asynchronously rather than committed before the call returns. Per-channel and per-category
 * values use key prefixes joined to names or URLs: "fav_", "hide_", "seek_" and "url_".
 */
package setting;

import android.content.Context;
import android.content.SharedPreferences;

import app.channel.Channel;

import com.player.activity.MyApplication;

/**
 * The app's settings, kept in one SharedPreferences file. Indexes are option positions of the
 * settings menu groups.
 */
public class MySettings {
    // zlib data of an empty text, Base64 encoded
    public static final String EMPTY_PACKED = "eJwDAAAAAAE=";
    /**
     * Public, so other code can read or write keys that the methods below do not cover.
     */
    public SharedPreferences prefs;

    public MySettings(Context c) {
        prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance on the first call and stores it on MyApplication.instance.settings;
     * later calls return that same object for as long as the field stays set.
     * MyApplication.instance must already exist.
     */
    public static MySettings get() {
        if (MyApplication.instance.settings == null)
            MyApplication.instance.settings = new MySettings(MyApplication.instance);
        return MyApplication.instance.settings;
    }

    /**
     * An absent key reads as "", so an unset text setting looks the same as one saved empty.
     */
    private String getString(String key) { return prefs.getString(key, ""); }
    private void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    private boolean is(String key) { return prefs.getBoolean(key, false); }
    /**
     * Reads the current value and writes its negation, so a key that was never set becomes true on
     * the first call.
     */
    private void toggle(String key) { prefs.edit().putBoolean(key, !is(key)).apply(); }

    public String getChannelUrl() { return getString("channelUrl"); }
    public void saveChannelUrl(String url) { putString("channelUrl", url); }
    public String getEpgUrl() { return getString("epgUrl"); }
    public void saveEpgUrl(String url) { putString("epgUrl", url); }
    public String getLoadingImage() { return getString("loadingImage"); }
    public void saveLoadingImage(String url) { putString("loadingImage", url); }
    public String getUserAgent() { return getString("userAgent"); }
    public void saveUserAgent(String ua) { putString("userAgent", ua); }
    public String getProvince() { return getString("province"); }
    public void saveProvince(String province) { putString("province", province); }
    /**
     * Unlike the other text getters, these two default to EMPTY_PACKED, so an unset value still
     * holds packed data for an empty text.
     */
    public String getDefaultChannelData() { return prefs.getString("defaultChannelData", EMPTY_PACKED); }
    public String getPackedData() { return prefs.getString("packedData", EMPTY_PACKED); }

    public int getMediaCodec() { return prefs.getInt("mediaCodec", 0); }
    public void saveMediaCodec(int index) { putInt("mediaCodec", index); }
    public int getScreenScale() { return prefs.getInt("screenScale", 0); }
    public void saveScreenScale(int index) { putInt("screenScale", index); }
    // 0..5 stand for 5..30 seconds
    public int getTimeOut() { return prefs.getInt("timeOut", 1); }
    /**
     * Stores the menu position, not seconds; by the comment above, index 3 means 20 seconds.
     */
    public void saveTimeOut(int index) { putInt("timeOut", index); }
    /**
     * Defaults to 1 rather than 0; the playlist tests put the favourites category "我的收藏" at
     * position 0, so 1 is the first loaded category.
     */
    public int getCategoryIndex() { return prefs.getInt("categoryIndex", 1); }
    public void saveCategoryIndex(int index) { putInt("categoryIndex", index); }
    public int getChannelIndex() { return prefs.getInt("channelIndex", 0); }
    public void saveChannelIndex(int index) { putInt("channelIndex", index); }

    /**
     * The key joins group and name, so a channel of the same name in two groups is favoured
     * separately.
     */
    public boolean isChannelFavored(Channel channel) { return is("fav_" + channel.group + "_" + channel.name); }
    public void setFavoredChannel(Channel channel, boolean favored) {
        prefs.edit().putBoolean("fav_" + channel.group + "_" + channel.name, favored).apply();
    }
    public boolean isCategoryHide(String name) { return is("hide_" + name); }
    public void toggleHideCategory(String name) { toggle("hide_" + name); }
    /**
     * Keyed by the full source URL; returns 0 when no position has been saved for it.
     */
    public long getSeekPos(String url) { return prefs.getLong("seek_" + url, 0); }
    public void saveSeekPos(String url, long pos) { prefs.edit().putLong("seek_" + url, pos).apply(); }
    /**
     * Keyed only by channel name, so channels sharing a name in different groups share one saved
     * source index.
     */
    public int getUrlIndex(String channelName) { return prefs.getInt("url_" + channelName, 0); }
    public void saveUrlIndex(String channelName, int index) { putInt("url_" + channelName, index); }

    public boolean isShowTime() { return is("showTime"); }
    public void toggleShowTime() { toggle("showTime"); }
    public boolean isShowNetSpeed() { return is("showNetSpeed"); }
    public void toggleShowNetSpeed() { toggle("showNetSpeed"); }
    public boolean isShiJiListStyle() { return is("listStyle"); }
    public void toggleListStyle() { toggle("listStyle"); }
    public boolean isShowEpgList() { return is("showEpgList"); }
    public void toggleShowEpgList() { toggle("showEpgList"); }
    public boolean isChannelNumHide() { return is("hideChannelNum"); }
    public void toggleHideChannelNum() { toggle("hideChannelNum"); }
    public boolean isEyeProtectMode() { return is("eyeProtect"); }
    public void toggleEyeProtectMode() { toggle("eyeProtect"); }
    public boolean isQuickExitStyle() { return is("quickExit"); }
    public void toggleExitStyle() { toggle("quickExit"); }
    public boolean isReverseSwitchStyle() { return is("reverseSwitch"); }
    public void toggleSwitchStyle() { toggle("reverseSwitch"); }
    public boolean isSwitchChannelInAll() { return is("switchInAll"); }
    public void toggleSwitchChannelInAll() { toggle("switchInAll"); }
    public boolean isRememberURLIndex() { return is("rememberUrlIndex"); }
    public void toggleRememberURLIndex() { toggle("rememberUrlIndex"); }
    public boolean isRememberPlay() { return is("rememberPlay"); }
    public void toggleRememberPlay() { toggle("rememberPlay"); }
    public boolean isSeekBackOn() { return is("seekBack"); }
    public void toggleSeekBackOn() { toggle("seekBack"); }
    public boolean isStartAtPowerOn() { return is("startAtPowerOn"); }
    public void toggleStartAtPowerOn() { toggle("startAtPowerOn"); }
    public boolean isUseP2P() { return is("useP2p"); }
    public void toggleUseP2p() { toggle("useP2p"); }
    // the upload server runs unless turned off
    public boolean isUseWebDiy() { return prefs.getBoolean("useWebDiy", true); }
    /**
     * Negates isUseWebDiy rather than calling toggle, because toggle would read an unset key as
     * false; the first call therefore turns this option off.
     */
    public void toggleUseWebDiy() { prefs.edit().putBoolean("useWebDiy", !isUseWebDiy()).apply(); }
}
