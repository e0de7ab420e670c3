package com.player.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import app.channel.ChannelPlaylist;
import app.channel.menu.ChannelGroupBar;
import app.channel.menu.ChannelMenu;
import app.channel.menu.SettingsMenu;
import app.channel.menu.SettingsPopup;
import app.net.AppInitializer;

import com.sun.net.httpserver.HttpServer;
import com.tvbus.engine.TVCore;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import setting.MySettings;

/**
 * Serves pages from 127.0.0.1, starts the app through LoginActivity as the launcher does and
 * sends remote keys to the focused window. The app's static state is cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PlayerTestBase {
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    public HttpServer web;
    public ActivityController<PlayerActivity> controller;
    public PlayerActivity player;

    @Before
    public void setUpApp() throws Exception {
        ChannelPlaylist.categoryIndex = ChannelPlaylist.channelIndex = ChannelPlaylist.sourceIndex = 0;
        ChannelPlaylist.lastSource = ChannelPlaylist.sourceQuery = "";
        ChannelPlaylist.isSeekable = ChannelPlaylist.isTimeshift = false;
        AppInitializer.channelList = "";
        AppInitializer.listOfChannels = null;
        AppInitializer.playlist = null;
        ChannelMenu.menuState = 1;
        ChannelMenu.groupIndex = 1;
        ChannelMenu.channelIndex = ChannelMenu.epgIndex = 0;
        SettingsPopup.groupIndex = SettingsPopup.itemIndex = 0;
        SettingsPopup.focusColumn = 1;
        ChannelGroupBar.groupIndex = ChannelGroupBar.channelIndex = 0;
        SettingsMenu.instance = null;
        TVCore.instance = null;
        new File(ChannelPlaylist.dataDir).mkdirs();
        File[] files = new File(ChannelPlaylist.dataDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().toString());
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        web.start();
    }

    @After
    public void tearDownApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        web.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    // an HLS live playlist that the player stand-in prepares
    static final String LIVE = "#EXTM3U\n#EXTINF:10,\na.ts\n";

    public String live(String path) {
        pages.put(path, LIVE);
        return url(path);
    }

    /**
     * Serves the list as the 节目地址, starts LoginActivity and then the PlayerActivity it opens.
     */
    public PlayerActivity start(String list) {
        pages.put("/list.txt", list);
        MySettings.get().saveChannelUrl(url("/list.txt"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(PlayerActivity.class, next[0]).setup();
        player = controller.get();
        return player;
    }

    // any /TVOD/ address answers as a live playlist
    public void serveTvod() {
        web.createContext("/TVOD/", exchange -> {
            byte[] body = LIVE.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public static void key(int code) {
        send(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(0);
        send(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(200);
    }

    /**
     * Delivers the event to the focused window (the top focusable one) and, as the platform does,
     * moves the focus with an arrow key that no view handled.
     */
    public static void send(KeyEvent event) {
        View root = focusedWindow();
        int code = event.getKeyCode();
        boolean navigation = code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
        if (event.getAction() == KeyEvent.ACTION_DOWN && (navigation || event.getUnicodeChar() > 0)) {
            // As the platform's ViewRootImpl does: a remote key leaves touch mode in every window (and new
            // ones start outside it); a window with no focused view gives its first focusable view
            // focus, and an arrow or OK key is spent on that.
            ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
            boolean focusGiven = false;
            for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
                focusGiven |= (boolean) ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "ensureTouchMode",
                        ReflectionHelpers.ClassParameter.from(boolean.class, false)) && view == root;
            }
            if (focusGiven && navigation) {
                return;
            }
        }
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!root.dispatchKeyEvent(event) && event.getAction() == KeyEvent.ACTION_DOWN && direction != 0 && root.findFocus() != null) {
            View next = root.findFocus().focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    // the window that remote keys go to: the top focusable one
    public static View focusedWindow() {
        View root = null;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            int flags = ((WindowManager.LayoutParams) view.getLayoutParams()).flags;
            if (view.isShown() && (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root = view;
            }
        }
        return root;
    }

    // touches down at (x, y), holds, moves through the following x, y pairs and lifts at the last one
    public static void touch(Activity activity, long hold, float x, float y, float... moves) {
        // a popup on top takes the touches that fall inside it (drawn at the top left), the activity the rest
        View top = focusedWindow();
        View window = top != null && x < top.getWidth() && y < top.getHeight() ? top : activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(hold);
        long at = SystemClock.uptimeMillis();
        for (int i = 0; i < moves.length; i += 2) {
            x = moves[i];
            y = moves[i + 1];
            window.dispatchTouchEvent(MotionEvent.obtain(down, at + 10 * i + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, at + 10 * moves.length + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    // taps the middle of a view where it shows
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(activity, 0, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    // types the digits with the remote into the dialog that asks for a password and confirms it
    public static void enterPassword(String digits) {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        for (char digit : digits.toCharArray()) {
            key(KeyEvent.KEYCODE_0 + digit - '0');
        }
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    public void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // runs the main looper until the condition holds (worker threads report through it)
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(0);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
