/*
 * Drawing thread for AmpSurfaceView: while running, each pass locks the surface canvas, calls
 * update then draw under the holder's lock, posts the frame and sleeps to hold about one frame
 * every 50 ms.
 */
package com.dalravik.changer.customView.amp;

import android.graphics.Canvas;
import android.util.Log;

public class AmpDrawHelper extends Thread{

    private final AmpSurfaceView mAmpSurfaceView;

    /**
     * volatile so that setRunning from another thread is seen by the loop at its next check.
     */
    private volatile boolean running = false;

    public AmpDrawHelper(AmpSurfaceView mAmpSurfaceView) {
        this.mAmpSurfaceView = mAmpSurfaceView;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        while (running) {
            Canvas c = null;

            long startTime = System.currentTimeMillis();

            try {
                // retry immediately until the surface is ready
                if (!mAmpSurfaceView.getHolder().getSurface().isValid()) {
                    continue;
                }
                c = mAmpSurfaceView.getHolder().lockCanvas();
                synchronized (mAmpSurfaceView.getHolder()) {
                    mAmpSurfaceView.update();
                    mAmpSurfaceView.draw(c);
                }
            } finally {
                // Posting in finally releases the canvas even if update or draw throws.
                if (c != null) {
                    mAmpSurfaceView.getHolder().unlockCanvasAndPost(c);
                }
            }
            // Pads each pass to 50 ms: a 12 ms frame sleeps 38 ms, and a frame of 50 ms or more
            // still sleeps 10 ms.
            long sleepTime = 50 - (System.currentTimeMillis() - startTime);
            try {
                Log.d("sleept", String.valueOf(sleepTime));
                if (sleepTime > 0) {
                    sleep(sleepTime);
                } else
                    sleep(10);
            } catch (Exception ignored) {}
        }
    }
}
