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
     * LayDown: the view under the surface stays in place; PullOut: it slides in with the surface.
     */
    public enum ShowMode { LayDown, PullOut }

    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private Runnable onOpenListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        setOffset(getSurfaceView().getTranslationX());
    }

    public void setOnOpenListener(Runnable onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private void setOffset(float offset) {
        int range = getBottomView().getWidth();
        float x = Math.max(-range, Math.min(0, offset));
        getSurfaceView().setTranslationX(x);
        getBottomView().setTranslationX(showMode == ShowMode.PullOut ? x + range : 0);
    }

    public void open() {
        setOffset(-getBottomView().getWidth());
        if (onOpenListener != null) {
            onOpenListener.run();
        }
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
