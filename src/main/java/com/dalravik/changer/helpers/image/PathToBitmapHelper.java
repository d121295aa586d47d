/*
 * The setters must all be called before init, which builds one polyline through the points and
 * renders it into two bitmaps of the same size. The getters return null until init has run. Points
 * are spaced evenly from x 0 to maxX, and each value maps linearly so minAmpValue lands on the
 * bottom edge and maxAmpValue on the top.
 */
package com.dalravik.changer.helpers.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Draws amplitude points as a wave across maxX by maxY, scaled between the min and max values,
 * once in the wave colour and once in the progress colour.
 */
public class PathToBitmapHelper {
    private ArrayList<Integer> ys = new ArrayList<>();
    private int maxAmpValue;
    private int minAmpValue;
    private int maxX;
    private int maxY;
    private Bitmap bitmap;
    private Bitmap bitmapForAnimation;

    public void setYs(ArrayList<Integer> ys) {
        this.ys = ys;
    }

    public void setMaxAmpValue(int maxAmpValue) {
        this.maxAmpValue = maxAmpValue;
    }

    public void setMinAmpValue(int minAmpValue) {
        this.minAmpValue = minAmpValue;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void init(int waveColor, int progressColor) {
        Path path = new Path();
        // At least 1, so equal min and max values do not divide by zero.
        float range = Math.max(1, maxAmpValue - minAmpValue);
        for (int i = 0; i < ys.size(); i++) {
            // A single point sits at x 0, which avoids dividing by zero. With 5 points and maxX
            // 400, the points fall at 0, 100, 200, 300 and 400.
            float x = ys.size() > 1 ? (float) i * maxX / (ys.size() - 1) : 0;
            // y grows downward on a canvas, so values are flipped. With min 0, max 100 and maxY
            // 50, value 100 lands at 0, value 0 at 50, and value 60 at 50 - 30 = 20.
            float y = maxY - (ys.get(i) - minAmpValue) / range * maxY;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        bitmap = draw(path, waveColor);
        bitmapForAnimation = draw(path, progressColor);
    }

    private Bitmap draw(Path path, int color) {
        // At least 1 by 1, since createBitmap rejects a zero width or height.
        Bitmap result = Bitmap.createBitmap(Math.max(1, maxX), Math.max(1, maxY), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBitmapForAnimation() {
        return bitmapForAnimation;
    }
}
