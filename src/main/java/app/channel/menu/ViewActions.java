/*
 * Long-click listener bound to one adapter position, plus static one-call helpers that take Object
 * arguments and cast them to the concrete type before acting. A wrong argument type ends in a
 * ClassCastException from the cast rather than a compile error.
 */
package app.channel.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.Channel;
import app.channel.ChannelPlaylist;
import app.channel.EpgList;

import com.player.views.media.IjkVideoView;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class ViewActions implements View.OnLongClickListener {
    public static boolean enabled = true;
    public static int getCode() { return 2505; }
    private final ProgramListAdapter target;
    private final int position;
    public ViewActions(ProgramListAdapter target, int position) { this.target = target; this.position = position; }

    /**
     * Builds a string of len chars, each the short at off+i XORed with key and narrowed to char;
     * off+len past the array end throws.
     */
    public static String xorDecode(short[] src, int off, int len, int key) { char[] out = new char[len]; for (int i = 0; i < len; i++) { out[i] = (char) (src[off + i] ^ key); } return new String(out); }
    public static boolean isListStyle(Object settings) { return ((MySettings) settings).isShiJiListStyle(); }
    public static void selectIndex(Object panel, int index) { ((ChannelGroupBar) panel).loadGroup(index); }
    public static View resolveView(Object recyclerViewTypeObj, Object holder) { return ((RecyclerView) recyclerViewTypeObj).findContainingItemView((View) holder); }
    public static String getLoadingImage2(Object settings) { return ((MySettings) settings).getLoadingImage(); }
    public static Channel getSetting(Object playlist) { return ((ChannelPlaylist) playlist).getCurrentChannel(); }
    public static void pausePlayer(Object playerView) { ((IjkVideoView) playerView).pause(); }
    public static String readName(Object epgList) { return ((EpgList) epgList).getCurrentProgram(); }
    public static void setSingleLineMode(Object editText) { ((EditText) editText).setSingleLine(); }
    /**
     * option and value are cast to String and passed with category unchanged to the player's
     * setOption.
     */
    public static void setPlayerOption(Object player, int category, Object option, Object value) { ((IjkMediaPlayer) player).setOption(category, (String) option, (String) value); }
    public static void unregisterReceiver2(Object activity, Object receiver) { ((Activity) activity).unregisterReceiver((BroadcastReceiver) receiver); }
    public static void setIconDrawable(Object imageView, Object drawable) { ((ImageView) imageView).setImageDrawable((Drawable) drawable); }

    /**
     * Reports the position captured at construction and returns the adapter's result, where true
     * consumes the long click.
     */
    @Override public final boolean onLongClick(View v) { return target.onItemLongClick(position, v); }
}
