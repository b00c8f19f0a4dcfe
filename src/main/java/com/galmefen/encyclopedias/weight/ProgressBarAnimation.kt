/*
 * Moves a ProgressBar from its last reached value to a target. Call setToPro before start. After a
 * 300 ms delay, the value eases over 1000 ms. When a run ends or is cancelled, fromPro takes the
 * bar's current value, so the next start continues from there. toZero clears both ends and the
 * bar.
 */
package com.galmefen.encyclopedias.weight

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

/**
 * 进度条加载
 */
class ProgressBarAnimation(private val progressBar: ProgressBar) {

    private var fromPro = 0
    private var toPro = 0

    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        startDelay = 300
        interpolator = DecelerateInterpolator()

        addUpdateListener {
            val ratio = it.animatedValue as Float
            // getToPro is read on every frame, so a setToPro during a run retargets it. Example:
            // from 20 to 80 at ratio 0.5 gives 50; fractions are truncated by toInt.
            progressBar.progress = (fromPro + (getToPro() - fromPro) * ratio).toInt()
        }

        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Saving the reached value makes it the starting point of the next run.
                fromPro = progressBar.progress
            }

            override fun onAnimationCancel(animation: Animator?) {
                fromPro = progressBar.progress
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

    fun getToPro():Int{
        return toPro
    }

    fun setToPro(pro:Int){
        toPro = pro
    }

    fun start(){
        cancel()
        anim.start()
    }

    fun toZero(){
        cancel()
        fromPro = 0
        toPro = 0
        progressBar.progress = 0
    }

}
