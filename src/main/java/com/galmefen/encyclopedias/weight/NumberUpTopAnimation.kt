/*
 * Floats a "+amount" label up from its place and fades it, shown only while moneyTv is visible.
 * Unlike NumberUpAnimation, it plays no Lottie effect. Each start cancels the previous float, then
 * sets the text and runs the animator.
 */
package com.galmefen.encyclopedias.weight

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

/**
 * 上浮动画
 */
class NumberUpTopAnimation(private val textView: TextView, private val moneyTv: TextView) {

    /**
     * Timing: an 800 ms wait, then a 1500 ms decelerating rise, so the label is hidden about 2300
     * ms after start.
     */
    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        startDelay = 800
        interpolator = DecelerateInterpolator()
        addUpdateListener {
            val fraction = it.animatedValue as Float
            textView.translationY = -(fraction * 100)
            // Alpha only falls to 0.2 at the top; the end and cancel handlers then hide the view
            // with GONE.
            textView.alpha = 1f - fraction * 0.8f
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                textView.visibility = View.GONE
                // Only the offset is reset, so the next float starts at the layout position.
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

    fun cancel(){
        if(anim.isStarted){
            anim.cancel()
        }
    }

    fun start(redCoupon: String?){
        cancel()
        // A running float, or one still in its start delay, is cancelled before this check, so a
        // hidden moneyTv (or a missing amount) still stops it.
        if(redCoupon == null || moneyTv.visibility != View.VISIBLE) return
        textView.setText("+$redCoupon")
        anim.start()
    }
}
