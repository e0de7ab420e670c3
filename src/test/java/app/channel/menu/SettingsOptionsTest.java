/*
 * Drives the player's settings menu with remote key events and checks that each option changes
 * playback, layout, saved settings or the other menus. The option helper walks the menu the way a
 * remote does: MENU, DOWN to a group, LEFT into that group's options, DOWN to an item, then OK.
 * The row helper reads an option's shown text, where a chosen switch appears wrapped in 『』. Each
 * test starts the player with an inline playlist through the inherited start helper. It then
 * asserts on the static state in ChannelPlaylist and MySettings, on the activity's views, and on
 * Robolectric shadows for dialogs, windows and started activities.
 */
package app.channel.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.channel.ChannelPlaylist;

import com.icethorn.tvlive.R;
import com.player.activity.BootReceiver;
import com.player.activity.LoginActivity;
import com.player.activity.MyApplication;
import com.player.activity.PlayerTestBase;
import com.player.views.GVideoPlayer;
import com.tvbus.engine.TVCore;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import setting.MySettings;


public class SettingsOptionsTest extends PlayerTestBase {

    // opens the settings menu and chooses option item of group group with the remote
    void option(int group, int item) {
        // Group and item are counted from zero, so option(0, 1) picks the second option of the
        // first group.
        key(KeyEvent.KEYCODE_MENU);
        for (int i = 0; i < group; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // The item count that follows assumes focus lands on the first option of the group just
        // entered.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < item; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so position must be a row
     * that is on screen.
     */
    TextView row(int position) {
        return player.settingsMenu.itemList.getLayoutManager().findViewByPosition(position).findViewById(R.id.id011b);
    }

    @Test
    public void sourceScaleDecoderAndTimeoutOptionsTakeEffect() {
        String second = live("/s2");
        start("A,#genre#\na1," + live("/s1") + "#" + second + "\n");
        // Picks the second source of a1, which becomes lastSource, and marks its row.
        option(0, 1);
        assertEquals(second, ChannelPlaylist.lastSource);
        assertEquals("『源2』", row(1).getText().toString());
        key(KeyEvent.KEYCODE_BACK);
        // The measure below checks the scale that item 2 of group 1 selects.
        option(1, 2);
        // 16:9 is the largest box of that shape in the view
        player.altPlayer.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        // At a width of 1600, 16:9 gives 1600 * 9 / 16 = 900, which fits under the 1080 height, so
        // the width is the side that limits the box.
        assertEquals(900, player.altPlayer.renderView.getMeasuredHeight());
        key(KeyEvent.KEYCODE_BACK);
        // The decoder option swaps the view: altPlayer hides and videoPlayer plays, while the
        // chosen source 2 is kept.
        option(2, 2);
        assertEquals(View.GONE, player.altPlayer.getVisibility());
        assertEquals(second, ChannelPlaylist.lastSource);
        waitFor(() -> player.videoPlayer.isPlaying());
        key(KeyEvent.KEYCODE_BACK);
        option(3, 0);
        // A stored timeout of 0 is shown as five seconds.
        assertEquals(0, MySettings.get().getTimeOut());
        assertEquals("『5秒』", row(0).getText().toString());
        // Just over ten seconds with no key is long enough for the menu to close by itself.
        idle(10100);
        assertFalse(player.settingsMenu.popup.isShowing());
    }

    @Test
    public void aTappedGroupStartsAtItsFirstOption() {
        String first = live("/s1");
        start("A,#genre#\na1," + first + "#" + live("/s2") + "\n");
        option(0, 1);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_MENU);
        // Focus is first taken deep into the eighth group's options, so the later OK only hits
        // source 1 if the tap resets the item position.
        for (int i = 0; i < 7; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 7; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Tapping group 0 and then pressing OK chooses its first option rather than the eighth.
        tap(player, player.settingsMenu.groupList.getLayoutManager().findViewByPosition(0));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(first, ChannelPlaylist.lastSource);
    }

    @Test
    public void hidingACategoryRebuildsThePlaylistAndMenus() {
        start("A,#genre#\na1," + live("/a1") + "\nB,#genre#\nb1," + live("/b1") + "\n");
        // Group 4 lists the categories; choosing item 0 hides A.
        option(4, 0);
        // The rebuilt list holds two entries with B at index 1, and B's first channel is now the
        // one playing.
        assertEquals(2, player.playlist.size());
        assertEquals("b1", player.playlist.getCurrentChannel().name);
        assertEquals(player.playlist.get(1).channels.get(0).urls.get(0), ChannelPlaylist.lastSource);
        // The identity check shows that both menus hold the rebuilt list object itself.
        assertTrue(player.channelMenu.groupData == player.playlist && player.groupBar.groupData == player.playlist);
        assertTrue((row(0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // OK on the struck-through row brings A back, so the list grows to three entries.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, player.playlist.size());
        // the playing channel keeps playing where it now stands
        assertEquals(2, ChannelPlaylist.categoryIndex);
    }

    @Test
    public void interfaceDialogsSaveTheirAddresses() {
        start("A,#genre#\na1," + live("/a1") + "\n");
        // Expected starting text of each of the four dialogs: the channel list address set by
        // start, then three empty fields.
        String[] before = {url("/list.txt"), "", "", ""};
        for (int i = 0; i < 4; i++) {
            option(5, i);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's field is the first child of its custom view.
            EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
            assertEquals(before[i], input.getText().toString());
            input.setText("v" + i);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The idle lets the dialog close before BACK leaves the menu for the next pass.
            idle(200);
            key(KeyEvent.KEYCODE_BACK);
        }
        MySettings settings = MySettings.get();
        // The four dialogs save, in order, the channel list URL, the EPG URL, the user agent and
        // the loading image.
        assertEquals("v0 v1 v2 v3", settings.getChannelUrl() + " " + settings.getEpgUrl() + " " + settings.getUserAgent() + " " + settings.getLoadingImage());
    }

    @Test
    public void displayOptionsTakeEffectAtOnce() {
        start("A,#genre#\na1," + live("/a1") + "\na2," + live("/a2") + "\na3," + live("/a3") + "\n");
        option(6, 6);
        assertEquals(View.VISIBLE, player.tintView.getVisibility());
        assertEquals("『护眼模式』", row(6).getText().toString());
        // UP moves to item 5; after BACK, OK opens the channel menu, whose rows must hide their
        // numbers.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNumbersHidden(player.channelMenu.channelList);
        key(KeyEvent.KEYCODE_BACK);
        // After item 3 of the same group, OK shows the group bar's list instead, and its rows hide
        // numbers too.
        option(6, 3);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNumbersHidden(player.groupBar.channelList);
    }

    /**
     * Checks the first three rows, one for each channel of the test playlist, so at least three
     * rows must be laid out.
     */
    static void assertNumbersHidden(ViewGroup rows) {
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.id0104).getVisibility());
        }
    }

    @Test
    public void theOtherSwitchesAreMarkedOnceChosen() {
        start("A,#genre#\na1," + live("/a1") + "\n");
        // Each pair is {group, item}; each chosen switch must show its own label marked in its
        // row.
        int[][] switches = {{6, 1}, {6, 2}, {6, 3}, {6, 4}, {7, 0}, {7, 1}, {7, 3}, {7, 4}, {7, 5}, {7, 6}};
        for (int[] at : switches) {
            option(at[0], at[1]);
            assertEquals("『" + player.settingsMenu.groups.get(at[0]).options.get(at[1]) + "』", row(at[1]).getText().toString());
            key(KeyEvent.KEYCODE_BACK);
        }
    }

    @Test
    public void theFloatingWindowPlaysUntilTapped() {
        start("A,#genre#\na1," + live("/a1") + "\n");
        waitFor(() -> player.altPlayer.isPlaying());
        // Item 7 of group 6 adds a floating GVideoPlayer to the window manager; the loop keeps the
        // last one it finds.
        option(6, 7);
        ShadowWindowManagerImpl windows = Shadow.extract(player.windowManager);
        GVideoPlayer small = null;
        for (View view : windows.getViews()) {
            small = view instanceof GVideoPlayer ? (GVideoPlayer) view : small;
        }
        // Copied to an effectively final variable so the lambda below can use it.
        GVideoPlayer window = small;
        waitFor(() -> window.isPlaying());
        assertFalse(player.altPlayer.isPlaying());
        // A drag from x 10 to x 50 moves the window's x by 40 and leaves it open.
        touch(small, MotionEvent.ACTION_DOWN, 10);
        touch(small, MotionEvent.ACTION_MOVE, 50);
        touch(small, MotionEvent.ACTION_UP, 50);
        idle(0);
        assertEquals(40, ((WindowManager.LayoutParams) small.getLayoutParams()).x);
        assertTrue(windows.getViews().contains(small));
        // A press and release at the same point counts as a tap: the window is removed and the
        // main player plays again.
        touch(small, MotionEvent.ACTION_DOWN, 10);
        touch(small, MotionEvent.ACTION_UP, 10);
        idle(0);
        assertFalse(windows.getViews().contains(small));
        assertTrue(player.altPlayer.isPlaying());
        assertFalse(small.isActive());
    }

    /**
     * Dispatches a single event at the current uptime with y fixed at 10 and no meta state.
     */
    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void p2pPlaysTvbusSourcesThroughTheEngine() {
        // The engine's play port is pointed at the test web server, so the stream it hands out is
        // served by /abc registered below.
        TVCore.getInstance().setPlayPort(web.getAddress().getPort());
        live("/abc");
        start("A,#genre#\na1,tvbus://abc#" + live("/a1") + "\n");
        // With P2P off, the tvbus source is passed over and the second source plays.
        waitFor(() -> ChannelPlaylist.sourceIndex == 1);
        option(7, 2);
        assertTrue(MySettings.get().isUseP2P());
        key(KeyEvent.KEYCODE_BACK);
        // With P2P on, choosing source 1 plays the tvbus channel through the engine's local
        // address.
        option(0, 0);
        assertEquals(url("/abc"), ChannelPlaylist.lastSource);
        waitFor(() -> player.altPlayer.isPlaying());
        assertEquals(0, ChannelPlaylist.sourceIndex);
    }

    @Test
    public void startAtPowerOnIsMarkedAndReadAtBoot() {
        start("A,#genre#\na1," + live("/a1") + "\n");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // While the switch is off, a boot broadcast starts no activity.
        new BootReceiver().onReceive(MyApplication.instance, boot);
        assertNull(shadowOf(MyApplication.instance).getNextStartedActivity());
        option(7, 7);
        assertEquals("『开机自启』", row(7).getText().toString());
        // Choosing item 7 marks only that row; row 0 keeps its plain label.
        assertEquals("快速退出", row(0).getText().toString());
        new BootReceiver().onReceive(MyApplication.instance, boot);
        assertEquals(LoginActivity.class.getName(), shadowOf(MyApplication.instance).getNextStartedActivity().getComponent().getClassName());
    }
}
