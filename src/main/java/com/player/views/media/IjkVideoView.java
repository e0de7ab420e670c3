package com.player.views.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.player.views.GVideoPlayer;

/**
 * Second player view: same playback as GVideoPlayer, plus seeking and a picture-ratio render box
 * (black) centred on a dark grey background.
 */
public class IjkVideoView extends GVideoPlayer {
    public View renderView;
    // index in the "画面比例" menu: 0 fill, 1 video's own ratio, 2 16:9, 3 4:3
    public int screenScale;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        setBackgroundColor(0xFF202020);
        renderView = new View(context);
        renderView.setBackgroundColor(Color.BLACK);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);
    }

    public void setScreenScale(int scale) {
        screenScale = scale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int rw = 0;
        int rh = 0;
        if (screenScale == 1 && mediaPlayer != null) {
            rw = mediaPlayer.getVideoWidth();
            rh = mediaPlayer.getVideoHeight();
        } else if (screenScale == 2) {
            rw = 16;
            rh = 9;
        } else if (screenScale == 3) {
            rw = 4;
            rh = 3;
        }
        // largest centred box of ratio rw:rh; no ratio (0x0) fills the view
        if (rw > 0 && rh > 0) {
            if ((long) w * rh > (long) h * rw) w = (int) ((long) h * rw / rh);
            else h = (int) ((long) w * rh / rw);
        }
        renderView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
}
