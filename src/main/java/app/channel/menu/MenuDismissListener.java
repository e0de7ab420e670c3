/*
 * Hands a popup's dismissal back to its ChannelMenu and offers static helpers that each cast an
 * untyped argument to a player, settings, activity, layout or context type and forward one call to
 * it. Because every helper casts before calling, passing an object of another type throws
 * ClassCastException.
 */
package app.channel.menu;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.player.activity.PlayerActivity;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    private final ChannelMenu host;
    public static boolean isDisabled() {
        return false;
    }

    public MenuDismissListener(ChannelMenu host) {
        this.host = host;
    }
    /**
     * Works only for a Context argument; the parameter name does not change the required type.
     */
    public static Resources resourcesOf(Object insets) {
        return ((Context) insets).getResources();
    }

    @Override
    public final void onDismiss() {
        host.resetMenu();
    }


    public static void refreshPlayer(Object activity) {
        ((PlayerActivity) activity).replaySource();
    }

    public static boolean isReverseSwitchOf(Object settings) {
        return ((MySettings) settings).isReverseSwitchStyle();
    }

    public static int mediaCodecOf(Object settings) {
        return ((MySettings) settings).getMediaCodec();
    }

    public static boolean isPlayingOf(Object player) {
        return ((IMediaPlayer) player).isPlaying();
    }

    public static void setCompletionListener(Object player, Object listener) {
        ((IMediaPlayer) player).setOnCompletionListener((IMediaPlayer.OnCompletionListener) listener);
    }

    public static void unbindServiceOf(Object activity, Object connection) {
        ((Activity) activity).unbindService((ServiceConnection) connection);
    }

    public static void saveChannelIndex2(Object settings, int group) {
        ((MySettings) settings).saveChannelIndex(group);
    }

    public static void setLayoutVisibility(Object layout, int visibility) {
        ((LinearLayout) layout).setVisibility(visibility);
    }

    /**
     * Builds a string of length chars, where char i is data[offset + i] XOR key cut to 16 bits;
     * offset + length beyond data.length throws ArrayIndexOutOfBoundsException. For example data
     * {0x43}, offset 0, length 1, key 2 gives 0x41, the letter A.
     */
    public static String xorDecode(short[] data, int offset, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (data[offset + i] ^ key);
        }
        return new String(out);
    }

    public static String channelUrlOf(Object settings) {
        return ((MySettings) settings).getChannelUrl();
    }

    public static boolean enabled;
}
