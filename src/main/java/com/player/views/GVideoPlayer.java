/*
 * Wraps a single IjkMediaPlayer in a black FrameLayout: setVideoPath drops any previous player,
 * builds a new one with the codec and user-agent options already set, and starts it once prepared,
 * passing preparation and errors to the listeners the owner registered. The other methods forward
 * to the current player and return neutral values (0 or false) while there is none. setMediaCodec
 * and setUserAgent must therefore be called before setVideoPath to take effect.
 */
package com.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Player view over one IjkMediaPlayer; the player is created by setVideoPath and started when prepared.
 */
public class GVideoPlayer extends FrameLayout {
    public IMediaPlayer mediaPlayer;
    public IMediaPlayer.OnPreparedListener preparedListener;
    public IMediaPlayer.OnErrorListener errorListener;
    public boolean hardwareCodec;
    public String userAgent;
    public boolean prepared;

    public GVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public GVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoPath(String path) {
        // The previous player is released first, so each view holds at most one.
        releasePlayer();
        IjkMediaPlayer player = new IjkMediaPlayer();
        // Options are applied before setDataSource, so a codec or user agent set afterwards only
        // counts from the next call.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "mediacodec", hardwareCodec ? 1 : 0);
        if (userAgent != null && !userAgent.isEmpty()) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent);
        }
        player.setOnPreparedListener(mp -> {
            // Starts playback itself and tells preparedListener only after starting.
            prepared = true;
            mp.start();
            if (preparedListener != null) preparedListener.onPrepared(mp);
        });
        // Without a listener the error returns false and is left unhandled.
        player.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        mediaPlayer = player;
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            // A bad address is reported as error code 1 with extra 0, and prepareAsync is skipped.
            if (errorListener != null) errorListener.onError(player, 1, 0);
            return;
        }
        player.prepareAsync();
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stopPlay() {
        if (mediaPlayer != null) mediaPlayer.stop();
    }

    public void resumePlay() {
        start();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        // Reset so that getBufferPercentage reports 0 until the next player is prepared.
        prepared = false;
    }

    public boolean isActive() {
        return mediaPlayer != null;
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    public int getBufferPercentage() {
        // Not a real buffer level: 100 once a prepared stream has a duration, otherwise 0.
        return prepared && getDuration() > 0 ? 100 : 0;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setMediaCodec(boolean hardware) {
        hardwareCodec = hardware;
    }

    public void setUserAgent(String ua) {
        userAgent = ua;
    }
}
