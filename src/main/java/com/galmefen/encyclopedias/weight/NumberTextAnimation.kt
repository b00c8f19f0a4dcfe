/*
 * Shows an amount on NumChangeTextView with a Lottie effect and a delayed sound. start cancels
 * first, then passes toValue as a Float to showNumberWithAnimation. If the Lottie view is idle,
 * start also queues the sound 1500 ms later and shows and plays the Lottie view. toZero puts the
 * text back to the zero amount.
 */
package com.galmefen.encyclopedias.weight

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.weight.view.NumChangeTextView
import java.text.DecimalFormat

/**
 * 金额加载动画
 * 金额 缓慢加载
 */
class NumberTextAnimation(private val textView: NumChangeTextView, private val lotAnimView: LottieAnimationView) {

    private val df by lazy {  DecimalFormat("0.00") }

    private var fromValue: Double = 0.0
    var toValue: Double = Double.MAX_VALUE

    /**
     * Posted on textView so start can drop a pending sound with removeCallbacks before queuing a
     * new one.
     */
    private val delaySoundRun = Runnable{ SoundPoolManager.play(R.raw.abcs) }

    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        // Registered once at construction; it hides the Lottie view whenever its playback ends or
        // is cancelled.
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

    fun cancel(){
        if(anim.isRunning){
            anim.cancel()
        }
    }

    fun start() {
        cancel()
        // In printf syntax this pattern renders 12.5 as 12.50元, the same shape toZero writes.
        textView.showNumberWithAnimation(toValue.toFloat(),"%1\$01.2f元" )
        // While Lottie is already playing, a repeated start only updates the number, so neither
        // the effect nor the sound stacks.
        if (!lotAnimView.isAnimating) {
            textView.removeCallbacks(delaySoundRun)
            textView.postDelayed(delaySoundRun,1500)
            lotAnimView.setVisibility(View.VISIBLE)
            lotAnimView.playAnimation()
        }
    }

    fun toZero() {
        cancel()
        textView.tag = null
        fromValue = 0.0
        // Restores the value the field holds at construction.
        toValue = Double.MAX_VALUE
        textView.text = "0.00元"
    }

}
