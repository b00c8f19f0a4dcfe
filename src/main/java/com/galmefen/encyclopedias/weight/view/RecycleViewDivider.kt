/*
 * Draws a solid line after every item of a RecyclerView. getItemOffsets reserves dividerHeight
 * pixels below or to the right of each child, and onDraw paints a rectangle into exactly that gap.
 * Both methods must therefore use the same orientation test and the same thickness.
 */
package com.galmefen.encyclopedias.weight.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 分割线
 * @param orientation 线的方向：RecyclerView.HORIZONTAL 在每项下方画横线（用于竖向列表），
 *                    RecyclerView.VERTICAL 在每项右侧画竖线
 * @param dividerHeight 线的粗细（px）
 * @param dividerColor 线的颜色
 */
class RecycleViewDivider(
    context: Context,
    private val orientation: Int,
    private val dividerHeight: Int,
    dividerColor: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dividerColor
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.HORIZONTAL) {
            // The last item gets the gap too, so a vertical list ends with one divider.
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, dividerHeight, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.HORIZONTAL) {
                // The line starts past the child's margin, where the reserved offset begins: a
                // child ending at 100 px with a 4 px bottom margin and a 2 px divider gets a line
                // from 104 to 106.
                val top = child.bottom + params.bottomMargin
                c.drawRect(
                    parent.paddingLeft.toFloat(), top.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (top + dividerHeight).toFloat(), paint
                )
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(
                    left.toFloat(), parent.paddingTop.toFloat(),
                    (left + dividerHeight).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint
                )
            }
        }
    }
}
