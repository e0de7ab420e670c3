/*
 * Drives the channel menu with key presses and taps on a player started by the test base. Each
 * test checks which channel plays, where the menu's static group and channel indexes point and
 * when the menu hides. Other cases cover favourite toggling, the EPG column, a password-locked
 * category and the traditional list style. With 我的收藏 at position 0, the three started categories
 * sit at group positions 1 to 3.
 */
package app.channel.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.channel.ChannelPlaylist;

import com.player.activity.PlayerTestBase;

import org.junit.Test;

import setting.MySettings;

public class ChannelMenuTest extends PlayerTestBase {

    /**
     * A holds a1 and a2, B holds b1, and L holds l1 behind password 1234.
     */
    void startTwoCategories() {
        start("A,#genre#\na1," + live("/a1") + "\na2," + live("/a2") + "\nB,#genre#\nb1," + live("/b1") + "\n"
                + "L_1234,#genre#\nl1," + live("/l1") + "\n");
    }

    String playing() {
        return player.playlist.getCurrentChannel().name;
    }

    /**
     * Holds OK down for 800 ms before releasing, so the press counts as a long one.
     */
    void longOk() {
        send(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(800);
        send(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(200);
    }

    @Test
    public void okOpensTheMenuWhoseChoicePlays() {
        startTwoCategories();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.channelMenu.isShowing());
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("a2", playing());
        assertFalse(player.channelMenu.isShowing());
        // the menu opens at the playing channel
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Index 1 is a2, the channel picked just before.
        assertEquals(1, ChannelMenu.channelIndex);
        // the channel column wraps, and the menu closes 10 s after the last key
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // A has two channels, so down from the last row wraps to 0.
        assertEquals(0, ChannelMenu.channelIndex);
        // Waiting 9 s and then pressing a key restarts the close timer.
        idle(9000);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, ChannelMenu.channelIndex);
        keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        // Left moves to the group column, and down moves from A at 1 to B at 2.
        assertEquals(2, ChannelMenu.groupIndex);
        idle(9000);
        assertTrue(player.channelMenu.isShowing());
        // The last key was pressed 9 s earlier, so 1.1 s more passes the 10 s limit.
        idle(1100);
        assertFalse(player.channelMenu.isShowing());
        // it opens again at the playing channel's category
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, ChannelMenu.groupIndex);
        // a tapped group takes the group column, where MENU and OK change nothing
        tap(player, player.channelMenu.groupList.getLayoutManager().findViewByPosition(2));
        // The tap leaves focus in the group column, so MENU favours nothing and the favourites
        // stay empty.
        keys(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, player.playlist.get(0).channels.size());
        // Right moves into B's channels, and OK plays b1.
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("b1", playing());
    }

    @Test
    public void menuOrLongOkTogglesTheFavourite() {
        startTwoCategories();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // MENU favours the highlighted a1, then down and a long OK favour a2 without playing it.
        key(KeyEvent.KEYCODE_MENU);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        longOk();
        assertEquals("a1", playing());
        assertEquals(2, player.playlist.get(0).channels.size());
        assertTrue(MySettings.get().isChannelFavored(player.playlist.get(1).channels.get(1)));
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(1, player.playlist.get(0).channels.size());
        assertFalse(player.playlist.get(1).channels.get(1).favored);
        // removed in 我的收藏, its row goes, and the emptied column still takes the arrows
        keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_MENU);
        // Left and up reach 我的收藏, right enters it, MENU removes a1 and its row; up and MENU on the
        // emptied column change nothing.
        assertEquals(0, player.playlist.get(0).channels.size());
        assertEquals(0, player.channelMenu.channelList.getChildCount());
    }

    @Test
    public void theEpgColumnShowsWithItsOption() {
        // EPG is served per channel, with the channel name in the ch query.
        pages.put("/epg?ch=a1", "{\"epg_data\":[{\"title\":\"新闻\",\"start\":\"00:00\",\"end\":\"23:59\"}]}");
        MySettings.get().saveEpgUrl(url("/epg"));
        startTwoCategories();
        waitFor(() -> player.playlist.getCurrentChannel().epg.size() == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The EPG column stays hidden while showEpgList is off.
        assertEquals(View.GONE, player.channelMenu.epgContainer.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        MySettings.get().toggleShowEpgList();
        // With the option on, OK and right show the column holding a1's single entry.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, player.channelMenu.epgContainer.getVisibility());
        assertEquals(View.VISIBLE, player.channelMenu.epgList.getVisibility());
        assertEquals(1, player.channelMenu.epgAdapter.getItemCount());
        // browsing loads the highlighted channel's EPG; only the playing channel's shows on screen
        pages.put("/epg?ch=a2", "{\"epg_data\":[{\"title\":\"电影\",\"start\":\"00:00\",\"end\":\"23:59\"}]}");
        idle(5000);
        keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> player.playlist.get(1).channels.get(1).epg.size() == 1);
        assertEquals("a1", playing());
        assertEquals(View.GONE, player.infoView.getVisibility());
    }

    @Test
    public void aLockedCategoryShowsItsChannelsAfterTheRightPassword() {
        startTwoCategories();
        // OK, left and down twice reach L at position 3, whose channel column shows only a
        // placeholder row.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("请输入密码", player.channelMenu.channelAdapter.channels.channels.get(0).name);
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // A wrong password keeps the list locked and leaves the stored password untouched.
        enterPassword("0000");
        assertEquals("1234", player.playlist.get(3).password);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        enterPassword("1234");
        // The right password shows l1 without playing it; the next OK plays it.
        assertEquals("l1", player.channelMenu.channelAdapter.channels.channels.get(0).name);
        assertEquals("a1", playing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("l1", playing());
    }

    @Test
    public void theTraditionalListPlaysThePickedChannel() {
        // With the list style on, OK opens the group bar instead of the channel menu.
        MySettings.get().toggleListStyle();
        startTwoCategories();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.groupBar.isShowing());
        assertFalse(player.channelMenu.isShowing());
        // up on the first row goes to the last
        keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("a2", playing());
        // OK reopens the list, right moves to B, and OK plays b1 and stores its category index 2.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("b1", playing());
        assertEquals(2, ChannelPlaylist.categoryIndex);
    }
}
