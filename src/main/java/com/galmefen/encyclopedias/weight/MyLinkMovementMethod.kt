/*
 * One shared link movement method that hit-tests DOWN and UP touches and hands those off links to
 * the parent view; other actions, and taps on links, go to LinkMovementMethod.
 */
package com.galmefen.encyclopedias.weight

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 只有点在链接文字上才触发链接；点在其他位置（文字空白处、左侧勾选图标）时交给父布局的点击处理，
 * 例如登录弹框里点协议行切换勾选状态。
 */
object MyLinkMovementMethod : LinkMovementMethod() {

    fun getInstance(): MyLinkMovementMethod = this

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Padding is removed and scroll added so the point is in layout space, as the line and
            // offset lookups expect.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            // getOffsetForHorizontal snaps to the nearest character even past the line end, so x
            // is also checked against the line's right edge.
            val onText = x >= 0 && x <= layout.getLineRight(line)
            val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
            if (!onText || links.isEmpty()) {
                Selection.removeSelection(buffer)
                // Only UP clicks the parent, so one tap gives one click.
                if (action == MotionEvent.ACTION_UP) {
                    (widget.parent as? View)?.performClick()
                }
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
