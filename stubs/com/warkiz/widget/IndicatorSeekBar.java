// Stand-in for the IndicatorSeekBar library: a plain bar with long values, a buffer part and a progress part.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint();
    private long min;
    private long max = 100;
    private long progress;
    private int secondaryPercent;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(long min) {
        this.min = min;
        setProgress(progress);
    }

    public void setMax(long max) {
        this.max = max;
        setProgress(progress);
    }

    /** Clamped to min..max. */
    public void setProgress(long progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    /** Sets the progress and the buffered part as a percentage of the bar. */
    public void a(long progress, int secondaryPercent) {
        this.secondaryPercent = Math.max(0, Math.min(100, secondaryPercent));
        setProgress(progress);
    }

    /**
     * Only stored: this stub takes no touches and never calls it, while the library's bar reports
     * drags to its listener.
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws plain rectangles only, with no thumb or indicator as the library's bar has.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int width = right - left;
        paint.setColor(0xFF444444);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(0xFFBBBBBB);
        canvas.drawRect(left, top, left + width * secondaryPercent / 100, bottom, paint);
        long range = max - min;
        int done = range > 0 ? (int) ((progress - min) * width / range) : 0;
        paint.setColor(0xFFFF8800);
        canvas.drawRect(left, top, left + done, bottom, paint);
    }
}
