/* Stand-in for Google Mobile Ads (no registry here serves it): only what the project calls. Every load reports a no-fill failure on the main thread; nothing is ever shown. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError extends AdError {
    /**
     * Hands a no-fill error to the callback on the main thread, as every load here ends.
     */
    public static void postNoFill(Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new LoadAdError()));
    }
}
