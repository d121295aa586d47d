/*
 * Converts density-independent pixels to whole pixels: 10 dp at density 2.5 gives 25.
 */
package com.dalravik.changer.helpers.image;

import android.content.Context;

public class PixelUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
