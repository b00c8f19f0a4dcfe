/*
 * Builds a one-second float animator that passes each animated value to a callback; it is
 * configured but never started here.
 */
package app.util

import android.animation.ValueAnimator

object ValueAnimatorUtils {
    private const val DURATION = 1000L

    /**
     * A float animator through values (one pass per second), repeated repeatCount more times
     * (ValueAnimator.INFINITE = -1 forever); update gets each animated value. The caller starts it.
     */
    fun valueAnimator(values: FloatArray, repeatCount: Int, update: (Float) -> Unit): ValueAnimator {
        val animator = ValueAnimator.ofFloat(*values)
        animator.duration = DURATION
        animator.repeatCount = repeatCount
        // The cast holds because ofFloat makes animatedValue a Float.
        animator.addUpdateListener { update(it.animatedValue as Float) }
        return animator
    }
}
