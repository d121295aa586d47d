/*
 * Transparent SurfaceView that uncovers a bitmap from left to right over a given time.
 * startAnimation sets the percentage offsets and the duration, resets progress and starts an
 * AmpDrawHelper thread. That thread calls update, which widens the source and destination
 * rectangles by animationOffset pixels, then draw, which copies that span of the bitmap.
 * Width-based values come from getWidth(), so they mean something only after the view has been
 * laid out. When the surface is destroyed, the thread is stopped and joined.
 */
package com.dalravik.changer.customView.amp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalravik.changer.helpers.Constants;

public class AmpSurfaceView extends SurfaceView {
    private AmpDrawHelper animationThread;
    private final Paint paintBitmap;
    boolean isLoop  = false;
    public void setIsLoop(boolean loop) {
        this.isLoop = loop;
    }

    int startOffset = 0;
    int endOffset = 0;
    int duration = 0;
    private float progress = 0;
    private Bitmap bitmap;
    private RectF dst;
    private Rect src;
    private float animationOffset;
    private int stopAnimationFactorX;

    /**
     * Retries join after an interruption, so surfaceDestroyed returns only once the drawing thread
     * has ended and no longer uses the surface.
     */
    private void stopAndReleaseThread() {
        if (animationThread != null && animationThread.isAlive()) {
            boolean retry = true;
            animationThread.setRunning(false);
            while (retry) {
                try {
                    animationThread.join();
                    retry = false;
                } catch (InterruptedException e) {}
            }
        }
    }

    public AmpSurfaceView(Context context) {
        super(context);
        paintBitmap = new Paint();
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopAndReleaseThread();
            }
        });
    }

    public void setEndOffset(int offset) {
        endOffset  = offset;
        // Percentage of the width: with a width of 600 and an offset of 100, the reveal stops at x
        // = 600.
        stopAnimationFactorX = getWidth() * offset / 100;
    }

    public void setStartOffset(int offset) {
        startOffset = offset;
        animationOffset = (duration - offset) * Constants.FPS / 1000;
        animationOffset = getWidth() / animationOffset;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Frames for the run = (duration - startOffset) × FPS / 1000 in integer math, then pixels
        // per frame = width / frames: duration 3000, startOffset 0 and width 600 give 60 frames
        // and 10 px per frame.
        animationOffset = (duration - startOffset) * Constants.FPS / 1000;
        animationOffset = getWidth() / animationOffset;
    }

    private void setUpForAnimation() {
        progress = getWidth() * startOffset / 100;
        animationOffset = (duration - startOffset) * Constants.FPS / 1000;
        animationOffset = getWidth() / animationOffset;
        if (src != null && dst != null) {
            src.left = (int) progress;
            dst.left = (int) progress;
        } else {
            dst = new RectF(0, 0, progress, getHeight());
            src = new Rect(0, 0, (int) progress, getHeight());
        }
    }

    public void startAnimation(int startOffset, int endOffset, int duration, boolean isLoop) {
        this.isLoop = isLoop;
        // The old thread is only told to stop after its current pass; it is not joined before the
        // new one starts.
        if (animationThread != null) animationThread.setRunning(false);
        setEndOffset(endOffset);
        setStartOffset(startOffset);
        setDuration(duration);
        setUpForAnimation();
        animationThread = new AmpDrawHelper(this);
        animationThread.setRunning(true);
        animationThread.start();
    }

    public void update() {
        // Called once per frame by the drawing thread. Before the stop position, the right edges
        // follow progress; at or past it the run restarts from startOffset when looping, or else
        // both rectangles shrink to zero width and the thread ends.
        if (progress < stopAnimationFactorX) {
            dst.right = progress;
            src.right = (int) progress;
            progress += animationOffset;
        } else if (isLoop) {
            setUpForAnimation();
        } else {
            dst.right = 0;
            src.right = 0;
            animationThread.setRunning(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null || bitmap == null) return;

        // Clears the whole canvas first, so nothing from earlier frames stays under the new span.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bitmap, src, dst, paintBitmap);
    }

    public void setBitmap(Bitmap bp) {
        bitmap = bp;
        dst = new RectF(0, 0, progress, getHeight());
        src = new Rect(0, 0, (int) progress, getHeight());
        paintBitmap.setAntiAlias(true);
    }
}
