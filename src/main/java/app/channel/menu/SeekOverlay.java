/*
 * Popup for seeking that drives the IjkVideoView when it is shown and the GVideoPlayer otherwise.
 * startSeekUpdates starts a loop that refreshes the bar every second from timeshift state or
 * player position. D-pad keys move the bar on key down and commit on key up, through playTimeshift
 * in timeshift mode or seekTo otherwise. scheduleHide dismisses the popup after ten seconds
 * without key activity and stops the refresh loop. Position and window state are shared with the
 * rest of the app through ChannelPlaylist statics, and popup, seekCallback and the refresh loop
 * must be set up before keys arrive.
 */
package app.channel.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.channel.ChannelPlaylist;

import com.icethorn.tvlive.R;
import com.player.views.GVideoPlayer;
import com.player.views.media.IjkVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;
import com.warkiz.widget.OnSeekChangeListener;

import java.text.SimpleDateFormat;

/**
 * Popup for seeking. When ChannelPlaylist.isTimeshift, the bar is a timeshift timeline in epoch
 * seconds; otherwise it is the current video position in seconds.
 */
public class SeekOverlay {

    /**
     * Set on every key down and cleared on key up; gates the growth of seekStep.
     */
    public boolean fastSeeking = false;
    // Seconds moved per timeshift key step; grows while the key is held.
    public long seekStep = 60;
    public View overlayView;
    public TextView timeText;
    public TextView dateText;
    public IndicatorStayLayout indicatorLayout;
    public IndicatorSeekBar seekBar;
    public ImageView playPauseIcon;
    public Handler handler=new Handler();
    /**
     * Refresh loop that re-posts itself every 1000 ms until removed; auto-hide, the click area and
     * left/right key downs remove it.
     */
    public Runnable hideRunnable;
    public interface SeekCallback{
        void onSeek();
    }
    public SeekCallback seekCallback;
    public Context           context;
    /**
     * Not created here; it must be assigned before scheduleHide fires or the click area is tapped,
     * since both dismiss it.
     */
    public PopupWindow popup;

    public View              root;



    public Runnable autoHideRunnable;
    public LinearLayout clickArea;

    public IjkVideoView videoView;
    public GVideoPlayer
                                    player;

    /**
     * The runnable is built on the first call; later calls cancel the pending one, so each call
     * restarts the 10 s countdown.
     */
    public final void scheduleHide() {
        if (autoHideRunnable == null)
            autoHideRunnable = () -> {
                popup.dismiss();
                handler.removeCallbacks(hideRunnable);
            };
        else
            handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, 10000);
    }

    /**
     * Builds a replay URL covering three hours from timeshiftSeconds and plays it. Times are
     * formatted as yyyyMMddHHmmss in the default time zone. With no source query, a lastSource of
     * /PLTV/x/index.m3u8 becomes /TVOD/x/index.m3u8?playseek=start-end, where end is start plus
     * 10800 s.
     */
    @SuppressLint("SimpleDateFormat")
    public final void playTimeshift(long timeSecondsEpoch) {
        String urlPrefix = ChannelPlaylist.lastSource;
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMddHHmmss");
        String playSeekParamPrefix ;
        // Any query on lastSource is dropped. If sourceQuery is set it becomes the query, with
        // playtype=live rewritten to timeshift over hls.
        if (urlPrefix.contains("?"))
            urlPrefix = urlPrefix.substring(0, urlPrefix.indexOf("?"));
        // The rewrite is stored back into ChannelPlaylist.sourceQuery, so later calls reuse the
        // timeshift form. Either way the prefix ends in & or ?, so a parameter can be appended
        // directly.
        if (!ChannelPlaylist.sourceQuery.isEmpty()) {
            if (ChannelPlaylist.sourceQuery.contains("playtype=live")) {
                ChannelPlaylist.sourceQuery = ChannelPlaylist.sourceQuery.replace("playtype=live", "playtype=timeshift");
                ChannelPlaylist.sourceQuery = ChannelPlaylist.sourceQuery.replace("protocol=http", "protocol=hls");
            }
            urlPrefix += "?" + ChannelPlaylist.sourceQuery + "&";
        }
        else
            urlPrefix += "?";
        String url;
        // Path-style variant: the last segment, including any appended query, is kept as rawName.
        // Every live in the prefix becomes lookback, and start and end are inserted as path
        // segments, so .../live/ch/index.m3u8? becomes .../lookback/ch/start/end/index.m3u8?.
        if (urlPrefix.contains("ysten-businessmobile")) {
            int lastSlash = urlPrefix.lastIndexOf("/");
            String rawName = urlPrefix.substring(lastSlash + 1);
            urlPrefix = urlPrefix.replace("live", "lookback");
            lastSlash = urlPrefix.lastIndexOf("/");
            url = urlPrefix.substring(0, lastSlash) + "/" + sdf3.format(timeSecondsEpoch * 1000) + "/" +
                    sdf3.format(timeSecondsEpoch * 1000 + 3 * 60 * 60 * 1000) + "/" + rawName;
        } else {
            playSeekParamPrefix = "playseek=";
            url = urlPrefix + playSeekParamPrefix + sdf3.format(timeSecondsEpoch * 1000);
            url += "-" + sdf3.format(timeSecondsEpoch * 1000 + (long) 3 * 60 * 60 * 1000);
            url=url.replace("/PLTV/","/TVOD/");
        }


        if (videoView.isShown())
            videoView.setVideoPath(url);
        else
            player.setVideoPath(url);
        // Marks loading before notifying, and seekCallback must be non-null here; the hide
        // countdown then restarts.
        ChannelPlaylist.isLoading = true;
        seekCallback.onSeek();
        scheduleHide();
    }

    /**
     * Pausing shows the paused icon and cancels auto-hide so the popup stays up while paused; the
     * early returns skip the icon set at the end, which runs only after resuming restarts the
     * countdown and playback.
     */
    public void togglePlayPause() {
        if (videoView.isShown()) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.draw0077));
                playPauseIcon.setVisibility(View.VISIBLE);
                handler.removeCallbacks(autoHideRunnable);
                return;
            } else {
                scheduleHide();
                videoView.start();
            }
        } else {
            if (player.isPlaying()) {
                player.pause();
                playPauseIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.draw0077));
                playPauseIcon.setVisibility(View.VISIBLE);
                handler.removeCallbacks(autoHideRunnable);
                return;
            } else {
                scheduleHide();
                player.start();
            }
        }

        playPauseIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.draw0076));
    }

    /**
     * In timeshift mode the bar spans the 86400 s (24 h) before timeshiftEndSeconds, with progress
     * at timeshiftSeconds. Both are epoch seconds.
     */
    public final void startSeekUpdates() {
        // These lines always use timeshift values; in non-timeshift mode the loop's first run,
        // posted immediately below, replaces them with player seconds.
        seekBar.setMin(ChannelPlaylist.timeshiftEndSeconds - 86400);
        seekBar.setMax(ChannelPlaylist.timeshiftEndSeconds);
        seekBar.setProgress(ChannelPlaylist.timeshiftSeconds);
        dateText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(ChannelPlaylist.timeshiftSeconds * 1000));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

        });
        // Cancelling a pending run keeps a single loop alive across repeated calls; post rather
        // than postDelayed refreshes once at once.
        if (hideRunnable == null)
            hideRunnable = () -> {
                if (ChannelPlaylist.isTimeshift) {

                    seekBar.setMin(ChannelPlaylist.timeshiftEndSeconds - 86400);
                    seekBar.setMax(ChannelPlaylist.timeshiftEndSeconds);
                    seekBar.a(ChannelPlaylist.timeshiftSeconds, 0);
                    dateText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(ChannelPlaylist.timeshiftSeconds * 1000));
                } else {
                    seekBar.setMin(0);
                    if(videoView.isShown()){
                        // Player mode works in seconds: a 3,600,000 ms duration gives a bar from 0
                        // to 3600.
                        seekBar.setMax(videoView.getDuration() / 1000);
                        seekBar.a(videoView.getCurrentPosition() / 1000,videoView.getBufferPercentage());
                    }else {
                        seekBar.setMax(player.getDuration() / 1000);
                        seekBar.a(player.getCurrentPosition() / 1000, player.getBufferPercentage());
                    }

                    dateText.setText("");
                }
                handler.postDelayed(hideRunnable, 1000);
            };
        else
            handler.removeCallbacks(hideRunnable);
        handler.post(hideRunnable);
    }

    public SeekOverlay(Context context, IjkVideoView videoView,GVideoPlayer    player) {
        this.context = context;
        this.videoView=videoView;
        this.player=player;
        LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.layout001d, null);
        overlayView = inflater.inflate(R.layout.layout0032, null);
        timeText = overlayView.findViewById(R.id.id0115);
        dateText= overlayView.findViewById(R.id.id0118);
        indicatorLayout = overlayView.findViewById(R.id.id0077);
        seekBar = overlayView.findViewById(R.id.id00d7);
        playPauseIcon = overlayView.findViewById(R.id.id0080);
        clickArea = overlayView.findViewById(R.id.id0097);
        // Sizes scale from ScreenMetrics, so it must be constructed first: unitWidth 42 gives 33
        // px text, and a 1080 px screen gives a 216 px square icon.
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * ScreenMetrics.unitWidth / 5);
        ViewGroup.LayoutParams lp = playPauseIcon.getLayoutParams();
        lp.width=lp.height = ScreenMetrics.screenSize.y / 5;
        playPauseIcon.setLayoutParams(lp);
        playPauseIcon.setOnClickListener(v -> togglePlayPause());
        // Taps dismiss the popup and stop the refresh loop only while something is playing, so a
        // paused overlay stays.
        clickArea.setOnClickListener(v -> {
            if (videoView.isPlaying()||player.isPlaying()) {
                popup.dismiss();
                handler.removeCallbacks(hideRunnable);
            }
        });


        // Key down moves the bar and key up commits it; returning false leaves every key event
        // unconsumed.
        overlayView.setOnKeyListener((View view, int i, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                fastSeeking=true;
                if (i == KeyEvent.KEYCODE_DPAD_LEFT){
                    // The refresh loop is stopped so it cannot overwrite the bar while keys move
                    // it, and it is restarted on key up.
                    handler.removeCallbacks(hideRunnable);
                    scheduleHide();
                    if(ChannelPlaylist.isTimeshift) {
                        // timeshiftSeconds follows the bar, so the one-second refresh keeps the new
                        // position.
                        ChannelPlaylist.timeshiftSeconds=seekBar.getProgress()-seekStep;
                        seekBar.setProgress(seekBar.getProgress() - seekStep);
                        if(fastSeeking&&seekStep<600)
                            seekStep=seekStep*10/8;
                    }
                    else
                        seekBar.setProgress(seekBar.getProgress()-10);
                }
                else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    handler.removeCallbacks(hideRunnable);
                    scheduleHide();
                    if ( ChannelPlaylist.isTimeshift) {
                        // Forward steps stop once the bar is within 60 s of the current wall-clock
                        // time.
                        if (seekBar.getProgress() + 60 < System.currentTimeMillis() / 1000) {
                            ChannelPlaylist.timeshiftSeconds=seekBar.getProgress()+seekStep;
                            seekBar.setProgress(seekBar.getProgress() + seekStep);
                            if(fastSeeking&&seekStep<600)
                            seekStep=seekStep*10/8;
                        }
                    }
                    else
                        seekBar.setProgress(seekBar.getProgress() + 10);
                }
                else
                   if (i == KeyEvent.KEYCODE_ENTER||i == KeyEvent.KEYCODE_DPAD_CENTER) {
                    togglePlayPause();
                }
                else
                if (i == KeyEvent.KEYCODE_DPAD_UP){
                        // Shifts both the position and the window end back one day (86400 s) and
                        // replays at once.
                        if (ChannelPlaylist.isTimeshift) {
                            ChannelPlaylist.timeshiftSeconds -=(1440 * 60);
                            ChannelPlaylist.timeshiftEndSeconds -=(1440 * 60);

                            playTimeshift(ChannelPlaylist.timeshiftSeconds);
                        }

                }
                else if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (ChannelPlaylist.isTimeshift) {
                            long now=System.currentTimeMillis() / 1000;
                            // More than a day behind now: move the position forward a day and the
                            // window end a day past its old value. Otherwise jump to the live
                            // edge, with position and end both set to now.
                            if(ChannelPlaylist.timeshiftSeconds<now-(1440 * 60)) {
                                ChannelPlaylist.timeshiftSeconds += (1440 * 60);
                                now = ChannelPlaylist.timeshiftEndSeconds + (1440 * 60);
                            }
                            else
                                ChannelPlaylist.timeshiftSeconds=now;
                            ChannelPlaylist.timeshiftEndSeconds=now;
                            playTimeshift(ChannelPlaylist.timeshiftSeconds);

                        }
                } }
            else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Key up resets the step to 60 s; only left and right commit, in milliseconds for
                // the players, and then the refresh loop restarts.
                fastSeeking=false;
                seekStep=60;
                if(i==KeyEvent.KEYCODE_DPAD_RIGHT||i==KeyEvent.KEYCODE_DPAD_LEFT){
                    if (ChannelPlaylist.isTimeshift) {
                        playTimeshift(seekBar.getProgress());
                    }
                    else     if (videoView.isShown())
                    videoView.seekTo((int) (seekBar.getProgress() * 1000L));
                else              player.mediaPlayer.seekTo(seekBar.getProgress() * 1000L);
                    handler.post(hideRunnable);}}
            return false; });
    }
}
