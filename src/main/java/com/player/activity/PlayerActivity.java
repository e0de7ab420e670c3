/*
 * Drives live TV playback on one screen: the playing channel is held in static ChannelPlaylist
 * indices, playChannel picks a source, playSource sends tvbus addresses to the P2P engine and all
 * others to playUrl, and playUrl loads one of two player views and arms a timeout. Like any player
 * error, that timeout moves on to the next source. Remote keys, touch gestures, the menus and the
 * settings popup all lead into play, switchChannel, switchSource and the MenuCallback and
 * ScrollListener methods. Every delayed task (timeout, info hiding, typed number) runs on the one
 * main-looper handler and is removed before it is posted again, so only one of each is pending.
 * EPG data arrives from a loader thread through showEpg, and reset rebuilds the playlist while
 * keeping the playing channel.
 */
package com.player.activity;

import common.util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.channel.Channel;
import app.channel.ChannelCategory;
import app.channel.ChannelPlaylist;
import app.channel.EpgList;
import app.channel.menu.ChannelGroupBar;
import app.channel.menu.ChannelMenu;
import app.channel.menu.DeviceInfoPopup;
import app.channel.menu.GestureVolumeController;
import app.channel.menu.ScreenMetrics;
import app.channel.menu.SeekOverlay;
import app.channel.menu.SettingsMenu;
import app.channel.menu.SettingsPopup;
import app.net.AppInitializer;
import app.net.EpgLoader;
import app.player.listeners.ChannelUrlClickListener;
import app.player.listeners.DragTouchListener;
import app.player.listeners.EpgUrlClickListener;
import app.player.listeners.GroupBarPickListener;
import app.player.listeners.LoadingImageClickListener;
import app.player.listeners.PlayerInfoListener;
import app.player.listeners.SpeedAndTimeUpdater;
import app.player.listeners.TvEventListener;
import app.player.listeners.UserAgentClickListener;
import app.server.handler.AssetFileHandler;
import app.server.handler.DeleteFileHandler;
import app.server.handler.ListFilesHandler;
import app.server.handler.UploadHandler;

import com.icethorn.tvlive.R;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.player.views.GVideoPlayer;
import com.player.views.media.IjkVideoView;
import com.tvbus.engine.TVCore;

import java.util.Map;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player screen. It plays the current channel of the playlist and joins the menus, popups,
 * remote keys, touch gestures, EPG, upload server, P2P engine and floating window.
 */
public class PlayerActivity extends Activity implements SettingsPopup.MenuCallback, GestureVolumeController.ScrollListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity; static
     * callers such as showEpg must handle null.
     */
    public static PlayerActivity instance;
    public static long receivedBytes;
    public static SpeedAndTimeUpdater speedUpdater;

    public MySettings settings;
    public WindowManager windowManager;
    public GVideoPlayer videoPlayer;
    public IjkVideoView altPlayer;
    public TextView speedView, timeView, infoView, numberView, volumeView;
    public View tintView;
    /**
     * Address that the handler plays on message 1002, so it has to be assigned before that message
     * is sent.
     */
    public String hlsUrl;
    // message 1002: the P2P engine has an HLS address ready
    public Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1002) {
            playUrl(hlsUrl);
        }
        // Every message counts as handled, including unknown codes, which are ignored.
        return true;
    });

    public ChannelPlaylist playlist;
    public ChannelMenu channelMenu;
    public ChannelGroupBar groupBar;
    public SettingsPopup settingsMenu;
    public SeekOverlay seekOverlay;
    public GestureDetector gestureDetector;
    public DeviceInfoPopup infoPopup;
    public AsyncHttpServer server;
    public TVCore tvCore;
    /**
     * Digits typed on the remote, at most five; numberTask empties it when it plays them.
     */
    public String typedNumber = "";
    /**
     * Last applied 隐藏序号 value, starting false, so refreshUi can tell whether the menu rows need
     * rebinding.
     */
    public boolean numbersHidden;

    /**
     * Posted by playUrl; if the source is not prepared in time, this moves to the next source,
     * wrapping round the channel's sources.
     */
    public Runnable timeoutTask = this::nextSource;
    public Runnable hideInfoTask = () -> infoView.setVisibility(View.GONE);
    public Runnable numberTask = () -> {
        numberView.setVisibility(View.GONE);
        // The typed number is looked up in the playlist, giving a map with the category and
        // channel index; typing 1 then 2 looks up channel 12.
        Map<String, Integer> position = playlist.findPosition(Integer.parseInt(typedNumber));
        // Cleared before the pick, so a digit typed while a password dialog is open starts a new
        // number.
        typedNumber = "";
        // Goes through onChannelPicked, so a locked category still asks for its password.
        onChannelPicked(position.get("category"), position.get("channelIndex"));
    };
    // display settings take effect as soon as they are stored
    public SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (prefs, key) -> refreshUi();
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reset(PlayerActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_player);
        // Settings must be read before any view or menu below that uses them is built.
        settings = MySettings.get();
        windowManager = getWindowManager();
        videoPlayer = findViewById(R.id.player_video);
        altPlayer = findViewById(R.id.player_alt);
        tintView = findViewById(R.id.player_tint);
        infoView = findViewById(R.id.player_info);
        numberView = findViewById(R.id.player_number);
        speedView = findViewById(R.id.player_speed);
        timeView = findViewById(R.id.player_time);
        volumeView = findViewById(R.id.player_volume);
        // Built only for its side effect; onFloatingWindow later reads ScreenMetrics.screenSize.
        new ScreenMetrics(this);
        // Reuses a playlist already loaded at start-up and builds one from the activity only when
        // none exists.
        playlist = AppInitializer.playlist != null ? AppInitializer.playlist : new ChannelPlaylist(this);

        // One handler serves both views: any playback error moves on to the next source instead of
        // showing an error.
        IMediaPlayer.OnErrorListener onError = (mp, what, extra) -> {
            nextSource();
            return true;
        };
        videoPlayer.setOnPreparedListener(this::onPrepared);
        altPlayer.setOnPreparedListener(this::onPrepared);
        videoPlayer.setOnErrorListener(onError);
        altPlayer.setOnErrorListener(onError);

        channelMenu = new ChannelMenu(this, playlist);
        // Static listener, so picks in the menu reach this activity's password check and play.
        ChannelMenu.selectListener = this::onChannelPicked;
        // an emptied 我的收藏 has no channel to load
        channelMenu.changeListener = (group, channel) -> {
            ChannelCategory category = playlist.get(group);
            // Loads EPG only for an unlocked category whose highlighted channel has none yet, so
            // scrolling back over a channel does not reload it.
            if (category.password.isEmpty() && !category.channels.isEmpty() && category.channels.get(channel).epg.isEmpty()) {
                loadEpg(category.channels.get(channel));
            }
        };
        groupBar = new ChannelGroupBar(this, playlist);
        groupBar.pickListener = new GroupBarPickListener(this);
        settingsMenu = new SettingsPopup(this, playlist);
        settingsMenu.listener = this;
        seekOverlay = new SeekOverlay(this, altPlayer, videoPlayer);
        // The popup is focusable, so remote keys go to the overlay while it shows.
        seekOverlay.popup = new PopupWindow(seekOverlay.overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // After each seek, the info text is refreshed.
        seekOverlay.seekCallback = this::updatePlayerState;
        GestureVolumeController gestures = new GestureVolumeController(channelMenu, groupBar, settingsMenu, seekOverlay, volumeView);
        gestures.listener = this;
        // Seeds the controller's shared volume from the music stream's current level, so the first
        // swipe starts from there.
        GestureVolumeController.currentVolume = gestures.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, gestures);
        infoPopup = new DeviceInfoPopup(this);
        infoPopup.popupWindow = new PopupWindow(infoPopup.infoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is dismissed before finishing, so it does not outlive the activity.
        infoPopup.exitListener = () -> {
            infoPopup.popupWindow.dismiss();
            finish();
        };

        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(updateReceiver, new IntentFilter("DIY_UPDATE"));
        settings.prefs.registerOnSharedPreferenceChangeListener(settingsListener);
        // The server and the P2P engine start here only if enabled; the settings popup can still
        // start them later through onWebDiy and onUseP2p.
        if (settings.isUseWebDiy()) {
            onWebDiy();
        }
        if (settings.isUseP2P()) {
            onUseP2p();
        }
        speedUpdater = new SpeedAndTimeUpdater(this);
        // Posted on the main handler, so the removeCallbacksAndMessages call in onDestroy also
        // stops it.
        handler.post(speedUpdater);
        refreshUi();
        // Starts whichever channel the static ChannelPlaylist indices point at.
        playChannel();
    }

    @Override
    protected void onDestroy() {
        // Pending timeouts, info hiding, typed numbers and speed updates are dropped first, so
        // none of them runs against released players.
        handler.removeCallbacksAndMessages(null);
        settings.prefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        unregisterReceiver(updateReceiver);
        if (server != null) {
            server.stop();
        }
        if (tvCore != null) {
            tvCore.quit();
        }
        // Both views are released, because either one may hold a player depending on the last
        // 解码方式.
        videoPlayer.releasePlayer();
        altPlayer.releasePlayer();
        // Keeps a newer PlayerActivity's static reference in place if one has already replaced
        // this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit key codes are contiguous, so KEYCODE_7 minus KEYCODE_0 gives 7.
            typeDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP normally goes to the previous channel (-1); the reversed style swaps UP and
                // DOWN.
                switchChannel(settings.isReverseSwitchStyle() ? 1 : -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(settings.isReverseSwitchStyle() ? -1 : 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // LEFT and RIGHT seek on timeshift or on-demand streams, and otherwise step
                // through the channel's sources.
                if (ChannelPlaylist.isSeekable) {
                    showSeekBar();
                } else {
                    previousSource();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (ChannelPlaylist.isSeekable) {
                    showSeekBar();
                } else {
                    nextSource();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // In one list style OK opens the group bar; otherwise it opens the channel menu
                // with auto switching on.
                if (settings.isShiJiListStyle()) {
                    groupBar.showMenu();
                } else {
                    channelMenu.autoSwitchEnabled = true;
                    channelMenu.showMenu();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                showSettings();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // BACK either exits at once or opens the device info popup and puts remote focus
                // on its settings button.
                if (settings.isQuickExitStyle()) {
                    finish();
                } else {
                    View root = getWindow().getDecorView();
                    infoPopup.popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                    infoPopup.settingsButton.requestFocus();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Marks a new touch before the detector sees it, so the controller knows a gesture has
            // begun.
            GestureVolumeController.gestureActive = true;
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Digits build a channel number that is played after a short pause.
     */
    public void typeDigit(int digit) {
        // Digits after the fifth are dropped, but they still restart the timer.
        if (typedNumber.length() < 5) {
            typedNumber += digit;
        }
        numberView.setText(typedNumber);
        numberView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(numberTask);
        // Each digit restarts the two-second wait: typing 1 then 2 within it plays channel 12 two
        // seconds after the 2.
        handler.postDelayed(numberTask, 2000);
    }

    /**
     * Moves step channels within the playing category, wrapping at its ends, or into the next
     * unlocked category when 跨选分类 is on.
     */
    public void switchChannel(int step) {
        int group = ChannelPlaylist.categoryIndex;
        int channel = ChannelPlaylist.channelIndex + step;
        int count = playlist.get(group).channels.size();
        // Only a step past either end needs adjusting; a channel inside the range is played as it
        // is.
        if (channel < 0 || channel >= count) {
            if (settings.isSwitchChannelInAll()) {
                // Walks the categories in the step's direction, at most once round, and stops at
                // the first unlocked, non-empty one. With 5 categories, group 4 and step 1 it
                // tries 0, then 1. If none qualifies, the loop ends back at the starting category.
                for (int i = 0; i < playlist.size(); i++) {
                    group = (group + step + playlist.size()) % playlist.size();
                    if (!playlist.get(group).channels.isEmpty() && playlist.get(group).password.isEmpty()) {
                        break;
                    }
                }
                // Entering forwards starts at the first channel, entering backwards at the last.
                channel = step > 0 ? 0 : playlist.get(group).channels.size() - 1;
            } else {
                // Wraps inside the category: with 10 channels, -1 becomes 9 and 10 becomes 0.
                channel = (channel + count) % count;
            }
        }
        play(group, channel);
    }

    public void play(int group, int channel) {
        // The static indices are what playChannel saves and the menus read as the current channel.
        ChannelPlaylist.categoryIndex = group;
        ChannelPlaylist.channelIndex = channel;
        playChannel();
        // the menus open at the playing channel
        if (!channelMenu.isShowing()) {
            channelMenu.resetMenu();
        }
        if (!groupBar.isShowing()) {
            groupBar.setupData();
        }
    }

    /**
     * Plays the current channel from its remembered source (记忆多源) or its first, saves the
     * position and loads its EPG.
     */
    public void playChannel() {
        Channel channel = playlist.getCurrentChannel();
        // A remembered index beyond the channel's current sources falls back to 0, for example a
        // saved 3 when only two addresses remain.
        int index = settings.isRememberURLIndex() ? settings.getUrlIndex(channel.name) : 0;
        playSource(index < channel.urls.size() ? index : 0);
        settings.saveCategoryIndex(ChannelPlaylist.categoryIndex);
        settings.saveChannelIndex(ChannelPlaylist.channelIndex);
        loadEpg(channel);
    }

    public void loadEpg(Channel channel) {
        EpgLoader loader = new EpgLoader();
        loader.epgCallback = new PlayerInfoListener(channel);
        loader.loadEpg(channel.name);
    }

    public void playSource(int index) {
        Channel channel = playlist.getCurrentChannel();
        // A channel without addresses leaves everything unchanged, including the source index.
        if (channel.urls.isEmpty()) {
            return;
        }
        ChannelPlaylist.sourceIndex = index;
        if (settings.isRememberURLIndex()) {
            settings.saveUrlIndex(channel.name, index);
        }
        String url = channel.urls.get(index);
        // tvbus addresses go to the P2P engine only while it runs, and its HLS address arrives
        // later through message 1002; without the engine they reach playUrl unchanged.
        if (url.startsWith("tvbus://") && tvCore != null) {
            tvCore.start(url);
        } else {
            playUrl(url);
        }
        // Shows the new source number at once, before the stream is prepared.
        updatePlayerState();
    }

    /**
     * Plays one address on the view that 解码方式 picks: 软解 and 硬解 on the IjkVideoView with the
     * saved UserAgent, the others on the GVideoPlayer.
     */
    public void playUrl(String url) {
        ChannelPlaylist.lastSource = url;
        ChannelPlaylist.sourceQuery = url.contains("?") ? url.substring(url.indexOf("?") + 1) : "";
        // An address containing /PLTV/ counts as timeshift only while the seek-back setting is on;
        // isSeekable starts with the same value, and onPrepared extends it to streams that have a
        // duration.
        ChannelPlaylist.isTimeshift = settings.isSeekBackOn() && url.contains("/PLTV/");
        ChannelPlaylist.isSeekable = ChannelPlaylist.isTimeshift;
        // Both timeshift marks start at the current epoch second, and seekBy moves
        // timeshiftSeconds from there.
        ChannelPlaylist.timeshiftEndSeconds = ChannelPlaylist.timeshiftSeconds = System.currentTimeMillis() / 1000;
        int codec = settings.getMediaCodec();
        // Codes 0 and 1 use the IjkVideoView and higher codes use the GVideoPlayer; the other view
        // is released, so only one stream decodes.
        GVideoPlayer shown = codec < 2 ? altPlayer : videoPlayer;
        GVideoPlayer hidden = codec < 2 ? videoPlayer : altPlayer;
        hidden.releasePlayer();
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
        // Codes 1 and 4 turn on hardware decoding; the UserAgent is sent only on the IjkVideoView.
        shown.setMediaCodec(codec == 1 || codec == 4);
        shown.setUserAgent(codec < 2 ? settings.getUserAgent() : "");
        // Applied on every load, so the ratio box follows the saved 画面比例.
        altPlayer.setScreenScale(settings.getScreenScale());
        shown.setVideoPath(url);
        handler.removeCallbacks(timeoutTask);
        // The timeout grows in five-second steps: a stored timeout of 0 waits 5 s, and a stored 2
        // waits 15 s.
        handler.postDelayed(timeoutTask, (settings.getTimeOut() + 1) * 5000L);
    }

    public void onPrepared(IMediaPlayer mp) {
        // A prepared stream cancels the pending source timeout.
        handler.removeCallbacks(timeoutTask);
        ChannelPlaylist.isLoading = false;
        // A duration above zero marks an on-demand stream, which becomes seekable just like
        // timeshift.
        ChannelPlaylist.isSeekable = ChannelPlaylist.isTimeshift || mp.getDuration() > 0;
        // A remembered position is resumed only for on-demand streams, looked up by the address
        // that was played.
        if (settings.isRememberPlay() && mp.getDuration() > 0 && !ChannelPlaylist.isTimeshift) {
            mp.seekTo(settings.getSeekPos(ChannelPlaylist.lastSource));
        }
    }

    public void switchSource(int step) {
        int count = playlist.getCurrentChannel().urls.size();
        if (count > 0) {
            // Adding count keeps the index non-negative: with 3 sources at index 0, step -1 gives
            // (0-1+3)%3 = 2.
            playSource((ChannelPlaylist.sourceIndex + step + count) % count);
        }
    }

    /**
     * Shows the playing channel's number, name, source and programmes for a few seconds.
     */
    public void updatePlayerState() {
        Channel channel = playlist.getCurrentChannel();
        // Source numbers show 1-based, so index 0 of 3 sources reads 源1/3.
        infoView.setText(channel.number + "  " + channel.name + "  源" + (ChannelPlaylist.sourceIndex + 1) + "/" + channel.urls.size()
                + "\n当前节目：" + channel.epg.getCurrentProgram() + "\n下一节目：" + channel.epg.getNextProgram());
        infoView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoTask);
        // Each call restarts the five-second hide.
        handler.postDelayed(hideInfoTask, 5000);
    }

    /**
     * Applies the display settings: the eye-protection tint, the speed and clock views and the
     * channel numbers of the menus' rows.
     */
    public void refreshUi() {
        tintView.setVisibility(settings.isEyeProtectMode() ? View.VISIBLE : View.GONE);
        speedView.setVisibility(settings.isShowNetSpeed() ? View.VISIBLE : View.GONE);
        timeView.setVisibility(settings.isShowTime() ? View.VISIBLE : View.GONE);
        // every row of the menus shows 隐藏序号 once it changes
        if (numbersHidden != settings.isChannelNumHide()) {
            numbersHidden = !numbersHidden;
            channelMenu.channelAdapter.notifyDataSetChanged();
            groupBar.channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replays the playing source, e.g. with another decoder.
     */
    public void replaySource() {
        playSource(ChannelPlaylist.sourceIndex);
    }

    /**
     * Called on the loader thread with the EPG of one channel.
     */
    public static void showEpg(Channel channel, EpgList epgList) {
        // Read once into a local, so the posted task keeps using the same activity.
        PlayerActivity activity = instance;
        if (activity == null) {
            return;
        }
        // The EPG is stored on the main thread, where the UI reads it.
        activity.handler.post(() -> {
            channel.epg = epgList;
            // Only the playing channel refreshes the info text; other channels just keep their
            // EPG.
            if (activity.playlist.getCurrentChannel() == channel) {
                activity.updatePlayerState();
            }
        });
    }

    /**
     * Rebuilds the playlist and the menus, e.g. after an upload or a hidden category, keeping the
     * playing channel where it still exists.
     */
    public static void reset(PlayerActivity activity) {
        String category = activity.playlist.getCurrentCategory().categoryName;
        String name = activity.playlist.getCurrentChannel().name;
        ChannelPlaylist playlist = new ChannelPlaylist(activity);
        for (int g = 0; g < playlist.size(); g++) {
            for (int c = 0; c < playlist.get(g).channels.size(); c++) {
                // Matches by category name and channel name; with duplicates the last match wins,
                // and with no match the old indices stay.
                if (playlist.get(g).categoryName.equals(category) && playlist.get(g).channels.get(c).name.equals(name)) {
                    ChannelPlaylist.categoryIndex = g;
                    ChannelPlaylist.channelIndex = c;
                }
            }
        }
        // The new playlist replaces the old one everywhere it is held, including AppInitializer,
        // which onCreate reuses.
        AppInitializer.playlist = activity.playlist = playlist;
        activity.channelMenu.groupData = playlist;
        activity.groupBar.groupData = playlist;
        activity.settingsMenu.source = playlist;
        SettingsMenu.instance = null;
        activity.channelMenu.resetMenu();
        activity.groupBar.setupData();
        // Playback restarts only if the playing address is no longer among the current channel's
        // sources; otherwise the stream goes on untouched.
        if (!playlist.getCurrentChannel().urls.contains(ChannelPlaylist.lastSource)) {
            activity.playChannel();
        }
    }

    /**
     * A channel chosen in a menu or by number. A locked category first asks for its password;
     * when it matches, the category stays unlocked and its channels are shown.
     */
    public void onChannelPicked(int group, int channel) {
        ChannelCategory category = playlist.get(group);
        // An unlocked category plays at once, after any open menu is closed.
        if (category.password.isEmpty()) {
            if (channelMenu.isShowing()) {
                channelMenu.popupWindow.dismiss();
            }
            if (groupBar.isShowing()) {
                groupBar.popupWindow.dismiss();
            }
            play(group, channel);
            return;
        }
        EditText input = input("");
        dialog("请输入密码", input, (dialog, which) -> {
            // A wrong password only shows a toast; the dialog closes and nothing plays.
            if (!input.getText().toString().equals(category.password)) {
                AppUtils.toast("密码错误！");
                return;
            }
            // Clearing the password unlocks the category for later picks and for switchChannel,
            // which skips locked categories.
            category.password = "";
            if (channelMenu.isShowing()) {
                // Inside the channel menu, the channels are listed instead of played.
                channelMenu.showChannelList();
                // its first channel is highlighted, as entering a category with RIGHT gives
                ChannelMenu.channelIndex = Math.max(0, ChannelMenu.channelIndex);
                channelMenu.channelAdapter.notifyItemChanged(ChannelMenu.channelIndex);
            } else if (groupBar.isShowing()) {
                // In the group bar, the category's channels are loaded instead of played.
                groupBar.loadGroup(group);
            } else {
                play(group, channel);
            }
        });
    }

    public void showSettings() {
        // The settings popup opens with focus on its group column.
        settingsMenu.focusOnGroups = true;
        settingsMenu.show();
    }

    public EditText input(String value) {
        EditText input = new EditText(this);
        input.setSingleLine();
        input.setText(value);
        return input;
    }

    public void dialog(String title, EditText input, DialogInterface.OnClickListener ok) {
        // Cancel only dismisses the dialog; only the confirm button runs ok.
        new AlertDialog.Builder(this).setTitle(title).setView(input)
                .setPositiveButton("确定", ok).setNegativeButton("取消", null).show();
    }

    // SettingsPopup.MenuCallback

    @Override
    public void onSourceSelected(int index) {
        playSource(index);
    }

    @Override
    public void onEditChannelUrl() {
        EditText input = input(settings.getChannelUrl());
        // Each edit dialog starts from the stored value, and its listener handles what is entered.
        dialog("节目地址", input, new ChannelUrlClickListener(this, input));
    }

    @Override
    public void onEditEpgUrl() {
        EditText input = input(settings.getEpgUrl());
        dialog("EPG接口", input, new EpgUrlClickListener(this, input));
    }

    @Override
    public void onEditUserAgent() {
        EditText input = input(settings.getUserAgent());
        dialog("UserAgent", input, new UserAgentClickListener(this, input));
    }

    @Override
    public void onEditLoadingImage() {
        EditText input = input(settings.getLoadingImage());
        dialog("启动图接口", input, new LoadingImageClickListener(this, input));
    }

    /**
     * Starts the upload server on port 9889.
     */
    @Override
    public void onWebDiy() {
        // A second call leaves the running server as it is.
        if (server != null) {
            return;
        }
        server = new AsyncHttpServer();
        server.get("/", new AssetFileHandler("index.html"));
        server.get("/list", new ListFilesHandler());
        server.post("/upload", new UploadHandler());
        server.get("/delete", new DeleteFileHandler());
        server.listen(9889);
    }

    @Override
    public void onUseP2p() {
        // A second call leaves the running engine as it is; its listener is set before init.
        if (tvCore != null) {
            return;
        }
        tvCore = TVCore.getInstance();
        tvCore.setTVListener(new TvEventListener(this));
        tvCore.init(this);
    }

    @Override
    public void onDecoder() {
        // Replaying the same source rebuilds the player with the newly chosen decoder, because
        // playUrl reads 解码方式 every time.
        replaySource();
    }

    @Override
    public void onScreen(int screenMode) {
        // Only the IjkVideoView has a picture ratio.
        altPlayer.setScreenScale(screenMode);
    }

    /**
     * Plays the channel in a small draggable window over the screen and pauses the main player;
     * a tap on the window closes it and the main player goes on.
     */
    @Override
    public void onFloatingWindow() {
        GVideoPlayer small = new GVideoPlayer(this);
        // A third of the screen each way, e.g. 640x360 on 1920x1080; an application overlay window
        // on Android 8.0 and later, a phone window before that; not focusable, so keys still reach
        // the activity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ScreenMetrics.screenSize.x / 3, ScreenMetrics.screenSize.y / 3,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-left gravity, params.x and params.y are offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.TOP | Gravity.START;
        small.setOnTouchListener(new DragTouchListener(this, params, small));
        small.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // DragTouchListener resumes videoPlayer; the IjkVideoView is resumed here
                if (altPlayer.isShown()) {
                    altPlayer.resumePlay();
                }
            }
        });
        windowManager.addView(small, params);
        // Plays lastSource, the address the main player last loaded, which for tvbus channels is
        // the engine's HLS address.
        small.setVideoPath(ChannelPlaylist.lastSource);
        // Both main views pause; only the shown one holds a player.
        videoPlayer.pause();
        altPlayer.pause();
    }

    @Override
    public void onCategoryHidden() {
        reset(this);
    }

    // GestureVolumeController.ScrollListener

    @Override
    public boolean isSeekBackOn() {
        return settings.isSeekBackOn();
    }

    @Override
    public void seekForward() {
        seekBy(1);
    }

    @Override
    public void seekBackward() {
        seekBy(-1);
    }

    // one step: a minute of timeshift, or 10 s of the playing stream
    public void seekBy(int direction) {
        // The visible view decides which player seeks.
        GVideoPlayer player = altPlayer.isShown() ? altPlayer : videoPlayer;
        if (ChannelPlaylist.isTimeshift) {
            // Timeshift moves the shift mark by 60 s and plays from there.
            ChannelPlaylist.timeshiftSeconds += direction * 60;
            seekOverlay.playTimeshift(ChannelPlaylist.timeshiftSeconds);
        } else if (player.mediaPlayer != null) {
            // Other streams jump 10 000 ms, clamped at 0, so a step back from 5 s lands at 0.
            player.mediaPlayer.seekTo(Math.max(0, player.getCurrentPosition() + direction * 10000));
        }
        showSeekBar();
    }

    @Override
    public void showSeekBar() {
        // The popup is shown only once; later calls just restart the updates and the hide timer.
        if (!seekOverlay.popup.isShowing()) {
            View root = getWindow().getDecorView();
            seekOverlay.popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
        seekOverlay.startSeekUpdates();
        seekOverlay.scheduleHide();
    }

    @Override
    public void nextSource() {
        switchSource(1);
    }

    @Override
    public void previousSource() {
        switchSource(-1);
    }

    @Override
    public void enterNextChannel() {
        switchChannel(1);
    }

    @Override
    public void enterPrevChannel() {
        switchChannel(-1);
    }
}
