/*
 * Shrinks the text one pixel at a time, starting from the size the view had when it was built,
 * until the text fits. The text is measured as one line: its width must fit the padded width, and
 * one line's font spacing must fit the padded height. Shrinking also stops at 8 pixels. Both
 * layout and text changes run the fit, and each fit starts again from that largest size, so
 * shorter text grows back.
 */
package com.dalravik.changer.customView;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its width and height.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captures the XML or default size in pixels, which is the ceiling every fit starts from.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // While the TextView constructor is still running, maxTextSize is still 0, so fitting
        // waits until it is set.
        if (maxTextSize > 0) {
            fit();
        }
    }

    private void fit() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the view has no size, so fitting waits for onLayout.
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Comparing first means the size is only set again when the loop actually found a
        // different one.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
