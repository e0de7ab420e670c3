/*
 * Turns touch gestures over the player into actions: a single tap opens one of two menus depending
 * on the list-style setting, a long press opens the settings popup, and scrolls either navigate or
 * change the volume. Navigation scrolls act only while the static gestureActive flag is set, and
 * every onScroll call clears it, so each arming yields at most one source, seek or channel action.
 * Vertical scrolls on the left half change the STREAM_MUSIC volume on every call regardless of the
 * flag. Actions go to the optional ScrollListener, and the volume readout in volumeText hides
 * itself two seconds after the last change.
 */
package app.channel.menu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.channel.ChannelPlaylist;

import com.player.activity.MyApplication;

import setting.MySettings;

public class GestureVolumeController implements GestureDetector.OnGestureListener {



    /**
     * Volume tracked here in the 0..maxVolume range of STREAM_MUSIC; it is static, so every
     * instance adjusts one shared value.
     */
    public static int currentVolume;

    /**
     * Nothing in this class sets it true; onScroll clears it at the end of every call, volume
     * scrolls included.
     */
    public static boolean gestureActive;


    /** Receives the swipe actions; implemented by the player activity. */
    public interface ScrollListener {
        boolean isSeekBackOn();

        void seekForward();

        void seekBackward();

        void showSeekBar();

        void nextSource();

        void previousSource();

        void enterNextChannel();

        void enterPrevChannel();
    }

    public TextView volumeText;
    /**
     * May be null; every call into it is guarded, so a null listener simply drops navigation
     * swipes.
     */
    public ScrollListener listener;
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // The list-style setting is read on each tap; in the other style, auto switching is turned
        // off before the channel menu opens.
        if (!MySettings.get().isShiJiListStyle()) {
            playerControls.autoSwitchEnabled = false;
            playerControls.showMenu();
        } else
            panel.showMenu();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        if (gestureActive) {
            // Horizontal-dominant scroll. GestureDetector reports distanceX as previous minus
            // current X, so a positive value means the finger moved left.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (distanceX > 0) {

                    // While ChannelPlaylist.isSeekable, a swipe seeks only when isTimeshift is set
                    // and seek-back is off; otherwise it just shows the seek bar. When not
                    // refreshing, it changes source.
                    if (listener!=null)
                    if (ChannelPlaylist.isSeekable) {
                        if (ChannelPlaylist.isTimeshift&&!listener.isSeekBackOn())
                            listener.seekForward();
                        else
                            listener.showSeekBar();
                    } else
                        listener.nextSource();
                } else {
                    if (listener!=null)
                    if (ChannelPlaylist.isSeekable) {
                        if (ChannelPlaylist.isTimeshift&&!listener.isSeekBackOn())
                            listener.seekBackward();
                        else
                            listener.showSeekBar();
                    } else
                        listener.previousSource();
                }
            } else {
                // Vertical navigation only on the right half; a positive distanceY means the
                // finger moved up, which picks the previous channel unless reverse switching is
                // on. Left-half vertical scrolls fall through to the volume code below.
                if (motionEvent.getX() > ScreenMetrics.screenSize.x / 2) {
                    if (distanceY > 0) {
                        if (!MySettings.get().isReverseSwitchStyle()) {
                            if (listener!=null)
                                listener.enterPrevChannel();
                        } else {
                            if (listener!=null)
                                listener.enterNextChannel();
                        }
                    } else {
                        if(!MySettings.get().isReverseSwitchStyle()) {
                            if (listener!=null)
                                listener.enterNextChannel();
                        } else {
                            if (listener!=null)
                                listener.enterPrevChannel();
                        }
                    }
                }
            }
        }
        // Vertical scroll on the left half adjusts the volume
        if (Math.abs(distanceX) < Math.abs(distanceY)) {
            if (motionEvent.getX() < ScreenMetrics.screenSize.x / 2) {
                // Integer step scaled so three screen heights of drag span the full range; upward
                // drags raise the volume. With maxVolume 15 on a 1080 px tall screen, a 40.7 px
                // move casts to 40 and adds 3*15*40/1080 = 1, while moves under 24 px add nothing.
                currentVolume +=  3 * maxVolume * (int) distanceY / ScreenMetrics.screenSize.y;
                // Clamp to the stream's range before applying; flags 0 asks for no system volume
                // UI.
                currentVolume = Math.min(maxVolume, currentVolume);
                currentVolume = Math.max(0, currentVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0 /* flags */);
                volumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3 * ScreenMetrics.unitWidth / 2);
                // Integer percentage: volume 7 of 15 shows 46%.
                volumeText.setText("音量  " + currentVolume * 100 / maxVolume + "%");
                volumeText.setVisibility(View.VISIBLE);
                // The hide task is created once; later changes cancel the pending one so the
                // two-second countdown restarts from the last change.
                if (hideVolumeRunnable == null)
                    hideVolumeRunnable = () -> volumeText.setVisibility(View.GONE);
                else
                    handler.removeCallbacks(hideVolumeRunnable);
                handler.postDelayed(hideVolumeRunnable, 2000);
            }
        }
        gestureActive = false;
        return false;
    }
    public AudioManager audioManager;
    /**
     * Bound to the Looper of the thread that constructs the controller.
     */
    public Handler handler=new Handler();
    public Runnable hideVolumeRunnable;
    public int                      maxVolume;
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // Focus is moved off the groups before the popup opens on every long press.
        seekController.focusOnGroups=false;
        seekController.show();
    }
    public ChannelMenu playerControls;
    public ChannelGroupBar panel;
    public SettingsPopup seekController;
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    public GestureVolumeController(ChannelMenu playerControls, ChannelGroupBar panel, SettingsPopup seekController, SeekOverlay seekOverlay, TextView volumeText) {
        this.playerControls=playerControls;
        this.panel=panel;
        this.seekController=seekController;
        this.volumeText=volumeText;
        audioManager= (AudioManager) MyApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        // Read once here; the volume math and percentage above divide by this value.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC );
    }

}
