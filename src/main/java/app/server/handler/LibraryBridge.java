/*
 * Static adapters that take untyped Object arguments, cast them to concrete Android, player,
 * engine or setting types, and forward the call. A wrong-typed argument throws ClassCastException
 * at the cast.
 */
package app.server.handler;

import android.os.Handler;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;
import com.tvbus.engine.TVCore;

public class LibraryBridge {
	public static int mode;

	public static String getSettingString(Object obj) {
		return ((setting.MySettings) obj).getUserAgent();
	}

	public static void storeSetting(Object elements, Object element) {
		 app.net.NetUtils.downloadToFile((String)elements, (String)element);
	}

	public static String encodeBase64(Object bytes, int flags) {
		return Base64.encodeToString((byte[]) bytes, flags);
	}

	public static void releasePlayer(Object player) {
		((GVideoPlayer) player).releasePlayer();
	}

	public static boolean onGestureTouch(Object gesture, Object ev) {
		return ((GestureDetector) gesture).onTouchEvent((MotionEvent) ev);
	}

	/**
	 * Returns Handler.postDelayed's result, which is false when the handler's looper is exiting.
	 */
	public static boolean postDelayedRunnable(Object handler, Object keyCode, long delayMs) {
		return ((Handler) handler).postDelayed((Runnable) keyCode, delayMs);
	}

	public static void setAnimationDuration(Object object, long duration) {
		((Animation) object).setDuration(duration);
	}

	public static int getInvalidCode() {
		return -1665;
	}

	public static String xorShortsToString(short[] keyValue, int buffer1, int offset, int value) {
		int i =0;
		char[] buffer = new char[offset];
		while (i < offset) {
			// The char cast keeps only the low 16 bits of the XOR result.
			buffer[i] = (char) (keyValue[buffer1 + i] ^ value);
			i++;
		}
		return new String(buffer);
	}

	public static void resetPlayerActivity(Object o) {
		PlayerActivity.reset((PlayerActivity) o);
	}

	/**
	 * Hands back the engine's shared instance.
	 */
	public static TVCore getTvCore() {
		return TVCore.getInstance();
	}

	public static RecyclerView.ViewHolder getChildViewHolder(Object Obj, Object view) {
		return ((RecyclerView) Obj).getChildViewHolder((View) view);
	}
}
