/*
 * Overlays a loading view on the activity's content and counts down a timer that shows progress as
 * "N/100%" every 100 ms. initLoadingScreen must be called first, because it sets the lateinit
 * views and activity and starts the timer. onPause and onResume can stop the countdown and rebuild
 * it from the time left, for example around consent gathering. speedUpLoading lets the countdown
 * end early once 4 s have passed. When time runs out, onLoadingFinish notifies the listener, but
 * only if the screen is not paused.
 */
package com.dalravik.changer.helpers

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solmerel.voice.nw.R

class LoadingScreen {

    private var listener: LoadingScreenListener? = null

    private lateinit var loadingScreen: View

    /**
     * Set by speedUpLoading; onTick then ends loading early once more than 4000 ms have elapsed.
     */
    private var isFinishTimerASAP: Boolean = false

    private var isPaused = false

    /**
     * Set once the listener has been told, so a later onResume does not restart the countdown.
     */
    private var isTimerFinished = false

    private lateinit var progressTv: TextView

    private lateinit var activity: Activity
    private lateinit var rootView: ViewGroup
    var maxTime: Long = 0L
    private var millisLeft: Long = 0L
    private var timer: CountDownTimer? = null

    fun initLoadingScreen(newActivity: Activity, loadingScreenListener: LoadingScreenListener) {
        isFinishTimerASAP = false
        this.listener = loadingScreenListener
        activity = newActivity
        loadingScreen = View.inflate(newActivity, R.layout.loading, null)
        isPaused = false
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        // Attached to the android.R.id.content root; removeLoadingScreen removes it from the same
        // root.
        rootView.addView(loadingScreen)
        progressTv = activity.findViewById(R.id.progres)
        maxTime = activity.resources.getInteger(R.integer.loadingScreenMaxWaitTimeMillis).toLong()
        millisLeft = maxTime
        initTimer(maxTime)
        startTimer()
    }

    fun isPaused(): Boolean = isPaused

    private fun initTimer(startTime: Long) {
        timer = object : CountDownTimer(startTime, 100) {
            override fun onTick(millisUntilFinished: Long) {
                millisLeft = millisUntilFinished
                // With maxTime 10000, a sped-up run ends at the first tick after the remaining
                // time falls below 6000 ms.
                if (isFinishTimerASAP && maxTime - millisUntilFinished > 4000) {
                    progressTv.text = "100/100%"
                    timer?.cancel()
                    finishWithLatency()
                } else {
                    val loadingStatus =
                        (((maxTime - millisUntilFinished).toFloat() / maxTime.toFloat()) * 100).toInt()
                    val status = StringBuilder(
                        if (millisUntilFinished < 500) {
                            100
                        } else {
                            loadingStatus
                        }.toString()
                    )
                        .append("/100%")
                    progressTv.text = status
                }
            }

            override fun onFinish() {
                onLoadingFinish()
            }
        }
    }

    /**
     * millisLeft is kept so onResume continues from the remaining time.
     */
    fun onPause() {
        // isPaused is set only when a timer exists, so a pause after the timer has finished
        // changes nothing.
        if (timer != null) {
            timer!!.cancel()
            timer = null
            isPaused = true
        }
    }

    fun onResume() {
        if (!isTimerFinished && isPaused) {
            isPaused = false
            // The new timer runs only for the stored remaining time, while the percentage is still
            // based on maxTime.
            initTimer(millisLeft)
            timer?.start()
        }
    }

    fun removeLoadingScreen() {
        rootView.removeView(loadingScreen)
    }

    fun hidePercent() {
        progressTv.visibility = View.INVISIBLE
    }

    private fun startTimer() {
        timer?.start()
    }

    fun speedUpLoading() {
        isFinishTimerASAP = true
    }

    interface LoadingScreenListener {
        fun onLoadingFinish()
    }

    // Finishes loading after a short delay.
    internal fun finishWithLatency() {
        // The delay keeps "100/100%" on screen for 500 ms before the listener is called.
        Handler(Looper.getMainLooper()).postDelayed({
            onLoadingFinish()
        }, 500)
    }

    internal fun onLoadingFinish() {
        timer = null
        // If the screen is paused at this point, the listener is not called and isTimerFinished
        // stays false, so a later onResume restarts the countdown from millisLeft.
        if (!isPaused) {
            listener?.onLoadingFinish()
            isTimerFinished = true
        }
    }
}
