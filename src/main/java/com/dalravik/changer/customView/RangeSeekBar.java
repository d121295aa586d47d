/*
 * Draws a grey track with a coloured span between two round thumbs and maps touches to whole
 * values from 0 to 100. A touch-down picks the thumb nearer the finger. Every down, move, up or
 * cancel then moves that thumb to the touched value, never past the other thumb. The thumb radius
 * is a quarter of the view height, and the track is inset by one radius at each end so the thumbs
 * stay inside the view.
 */
package com.dalravik.changer.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two thumbs over 0..100. The listener gets isChangedMaxOrMin true while a thumb is dragged
 * (only with notify-while-dragging on) and false once the touch ends.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue, boolean isChangedMaxOrMin);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int defaultColor = Color.WHITE;
    private int minValue = 0;
    private int maxValue = 100;
    private boolean notifyWhileDragging;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A quarter of the height: a 40 px tall view gets thumbs of radius 10, 20 px across.
     */
    private float radius() {
        return getHeight() / 4f;
    }

    /**
     * Maps 0..100 onto the inset track. A view 220 wide and 40 high has radius 10, so 0 sits at x
     * 10, 50 at 110 and 100 at 210.
     */
    private float xOf(int value) {
        return radius() + value * (getWidth() - 2 * radius()) / 100f;
    }

    /**
     * Inverse of xOf, rounded and clamped so touches beyond the ends give 0 or 100. With the same
     * 220-wide view, x 61 gives round(51 * 100 / 200) = round(25.5) = 26, and x 0 gives -5,
     * clamped to 0.
     */
    private int valueOf(float x) {
        int value = Math.round((x - radius()) * 100f / (getWidth() - 2 * radius()));
        return Math.max(0, Math.min(100, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view no wider than one thumb leaves no track length to map touches onto, so touches
        // are not handled.
        if (!isEnabled() || getWidth() <= 2 * radius()) {
            return false;
        }
        int value = valueOf(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie, as when both thumbs sit on the same value, the min thumb is the one
                // dragged.
                draggingMin = Math.abs(event.getX() - xOf(minValue)) <= Math.abs(event.getX() - xOf(maxValue));
                // Keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before the closing report, so the false report
                // carries the values where the finger lifted.
                move(value);
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, minValue, maxValue, false);
                }
                return true;
        }
        return false;
    }

    private void move(int value) {
        if (draggingMin) {
            // Clamping against the other thumb keeps minValue at or below maxValue at all times.
            minValue = Math.min(value, maxValue);
        } else {
            maxValue = Math.max(value, minValue);
        }
        invalidate();
        if (notifyWhileDragging && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, minValue, maxValue, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(xOf(0), y, xOf(100), y, paint);
        paint.setColor(defaultColor);
        // The coloured span and thumbs are drawn after the grey track so they cover it.
        canvas.drawLine(xOf(minValue), y, xOf(maxValue), y, paint);
        canvas.drawCircle(xOf(minValue), y, radius(), paint);
        canvas.drawCircle(xOf(maxValue), y, radius(), paint);
    }
}
