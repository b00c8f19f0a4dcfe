/*
 * Floats a "+amount" label upward while fading it, and plays a Lottie effect alongside it. start
 * needs a non-null amount and a visible piggyBankLayout, and always cancels the previous float
 * first. The float waits 800 ms, then rises over 1500 ms. When it ends or is cancelled, the label
 * is hidden and its offset reset. The Lottie view is shown 500 ms after start unless it is already
 * playing, and it hides itself once its playback ends or is cancelled.
 */
package com.galmefen.encyclopedias.weight

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView

/**
 * 上浮动画
 */
class NumberUpAnimation(
    private val textView: TextView,
    private val piggyBankLayout: RelativeLayout,
    internal val lotAnimView: LottieAnimationView
) {

    /**
     * A single lazily made Runnable instance, so removeCallbacks in start can match and drop the
     * one posted earlier.
     */
    private val delayRunLot:Runnable by lazy {
        Runnable { lotAnimView.setVisibility(View.VISIBLE);lotAnimView.playAnimation() }
    }

    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        startDelay = 800
        interpolator = DecelerateInterpolator()
        addUpdateListener {
            val fraction = it.animatedValue as Float
            // Worked example: at fraction 0.5 the label sits 50 px up with alpha 0.6, and at 1 it
            // sits 100 px up with alpha 0.2.
            textView.translationY = -(fraction * 100)
            textView.alpha = 1f - fraction * 0.8f
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                textView.visibility = View.GONE
                // Resetting the offset lets the next float begin from the label's layout position;
                // alpha is rewritten by the next run's updates.
                textView.translationY = 0f
            }

            override fun onAnimationCancel(animation: Animator?) {
                textView.visibility = View.GONE
                textView.translationY = 0f
            }

            override fun onAnimationStart(animation: Animator?) {
                textView.visibility = View.VISIBLE
            }

        })
    }

    fun cancel() {
        // isStarted is also true during the 800 ms start delay, so a float that has not yet moved
        // is cancelled too.
        if (anim.isStarted) {
            anim.cancel()
        }
    }

    init {
        lotAnimView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                lotAnimView.setVisibility(View.GONE)
            }

            override fun onAnimationCancel(animation: Animator?) {
                lotAnimView.setVisibility(View.GONE)
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
    }

    fun start(piggyBank: String?) {
        cancel()
        // Any earlier float is already cancelled; nothing new is shown while piggyBankLayout is not
        // visible, nor for a missing amount.
        if (piggyBank == null || piggyBankLayout.visibility != View.VISIBLE) return
        textView.text = "+$piggyBank"
        anim.start()
        if (!lotAnimView.isAnimating) {
            // This drops a still-pending show before re-posting, so rapid starts leave only one
            // queued Lottie launch.
            lotAnimView.removeCallbacks(delayRunLot)
            lotAnimView.postDelayed(delayRunLot,500)
        }
    }

}
