/*
 * Runs a countdown in one-second steps and passes the whole seconds left to a callback, then -1
 * when it ends; callers keep the returned timer so they can cancel it.
 */
package app.ad

import android.os.CountDownTimer

object CountdownHelper {
    fun startCountdown(second:Long?, callbackFun:(Long)->Unit): CountDownTimer? {
        if (second == null || second < 1)
            return null
        // For example, 3 gives a 3000 ms timer, and 2990 ms left floors to 2.
        return CountdownTickTimer(callbackFun, second, second * 1000, 1000).start()
    }

    private class CountdownTickTimer(val callbackFun:(Long)->Unit, private val second:Long, millisInFuture:Long, countDownInterval:Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // -1 marks the finish apart from any tick value.
            callbackFun.invoke(-1L)
        }

        override fun onTick(millisUntilFinished: Long) {
            callbackFun.invoke(millisUntilFinished/1000)
        }
    }
}
