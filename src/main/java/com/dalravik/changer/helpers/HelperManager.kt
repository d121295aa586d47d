package com.dalravik.changer.helpers

import android.os.SystemClock

/**
 * Debounces taps by reporting any tap within 500 ms of the last accepted one.
 */
object HelperManager {
    private var mLastClickTime: Long = 0
    fun isCrazyTesterClickDetected(): Boolean {
        // The timestamp is updated only for accepted taps, so rejected rapid taps do not extend
        // the window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) return true
        mLastClickTime = SystemClock.elapsedRealtime()
        return false
    }
}
