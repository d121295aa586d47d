/* Stand-in for the swipe-row library com.daimajia.swipe (no registry here serves it): only what the project calls. A row's surface, its last child, slides sideways to show the view under it. */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    /**
     * LayDown: the view under the surface stays in place.
     */
    public enum ShowMode { LayDown }

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This stub ignores the mode and never moves the view under the surface. The library's
     * setShowMode chooses whether that view stays put or is pulled along.
     */
    public void setShowMode(ShowMode showMode) {
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    /**
     * Only a leftward slide of up to the bottom view's width is possible here. The library allows
     * dragging from whichever edges it is given.
     */
    private void setOffset(float offset) {
        int range = getBottomView().getWidth();
        getSurfaceView().setTranslationX(Math.max(-range, Math.min(0, offset)));
    }

    public void open() {
        setOffset(-getBottomView().getWidth());
    }

    public void close() {
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(event);
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || isHorizontalDrag(event)) {
                    setOffset(startOffset + event.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (-getSurfaceView().getTranslationX() > getBottomView().getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
        }
        return false;
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        startOffset = getSurfaceView().getTranslationX();
        dragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }
}
