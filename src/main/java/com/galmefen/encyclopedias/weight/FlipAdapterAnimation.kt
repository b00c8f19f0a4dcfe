/*
 * Supplies the entry animator the list adapter library plays on each item as it appears.
 */
package com.galmefen.encyclopedias.weight

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.chad.library.adapter.base.animation.BaseAnimation

/**
 * 列表项翻转进入动画：绕 Y 轴从 90° 翻到 0°
 */
class FlipAdapterAnimation : BaseAnimation {

    override fun animators(view: View): Array<Animator> {
        val flip = ObjectAnimator.ofFloat(view, "rotationY", 90f, 0f)
        flip.duration = 400
        // Decelerating, so the turn is fast at first and settles as the row faces forward.
        flip.interpolator = DecelerateInterpolator()
        return arrayOf(flip)
    }
}
