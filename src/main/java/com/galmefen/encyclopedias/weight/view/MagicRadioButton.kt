/*
 * Radio button that draws its text up to four times per frame. First comes a separate stroked
 * TextView built in init, then its own text with an optional inner blur. After that, the text is
 * drawn again with the outer shadow, and again with a vertical gradient shader. Attributes come
 * from the MagicTextView styleable. onMeasure copies the text into the border view and measures it
 * with the same specs. onLayout gives the border view the same bounds and builds the gradient from
 * the current height, and setLayoutParams mirrors the params onto it.
 */
package com.galmefen.encyclopedias.weight.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import com.galmefen.encyclopedias.R

/**
 * 自定义TextView
 * 支持：
 * <ul>
 *     <li>渐变文字</li>
 *     <li>描边文字</li>
 *     <li>外阴影</li>
 *     <li>内发光</li>
 * </ul>
 */
class MagicRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatRadioButton(context, attrs, defStyleAttr) {
    /**
     * Color.TRANSPARENT is 0 and counts as unset: onLayout builds a gradient only when both colors
     * are nonzero.
     */
    private var startColor: Int = 0 //渐变起始颜色
    private var endColor: Int = 0 //渐变结束颜色
    private var strokeWidth: Float = 0f //描边宽度
    /**
     * Compared with Color.TRANSPARENT only once in init. The fallback takes currentTextColor at
     * construction, so later text color changes do not reach the stroke.
     */
    private var strokeColor: Int = 0 //描边颜色 (未设置时 取字体颜色)
    /**
     * Added to measuredWidth after measuring. For example, a 100px measure with 6px here becomes
     * 106px.
     */
    private var italicPaddingRight: Int = 0     //斜体文字右边距
    private var blurRadius: Float = 0f //内发光半径
    private var innerShadow: Shadow? = null //内阴影
    private var outerShadow: Shadow? = null //外阴影

    //内发光
    private var blurMask : BlurMaskFilter? = null
    private var linearGradient : LinearGradient? = null //渐变
    /**
     * Assigned once in init. When it is null, onDraw skips the stroke pass, and measure, layout
     * and setLayoutParams have nothing to sync.
     */
    private val borderTv : TextView? //描边文字控件

    //init中初始化时执行
    init {
        // With null attrs, every getter below returns its default.
        context.obtainStyledAttributes(attrs, R.styleable.MagicTextView).apply {
            //渐变起始颜色
            startColor = getColor(R.styleable.MagicTextView_mtv_startColor, Color.TRANSPARENT)
            //渐变结束颜色
            endColor = getColor(R.styleable.MagicTextView_mtv_endColor, Color.TRANSPARENT)
            //描边宽度
            strokeWidth = getDimension(R.styleable.MagicTextView_mtv_strokeWidth, 0f)
            //描边颜色
            strokeColor = getColor(R.styleable.MagicTextView_mtv_strokeColor, Color.TRANSPARENT)
            //斜体边距
            italicPaddingRight = getDimensionPixelSize(R.styleable.MagicTextView_mtv_italicPaddingRight, 0)
            //文字模糊度 (大于0时生效)
            blurRadius = getFloat(R.styleable.MagicTextView_mtv_blurRadius, 0f)

            //内阴影 暂无法使用
            if (hasValue(R.styleable.MagicTextView_mtv_innerShadowColor)) {
                // Built only when a color attribute is present; radius and offsets default to 0.
                innerShadow = Shadow(
                        getDimension(R.styleable.MagicTextView_mtv_innerShadowRadius, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_innerShadowDx, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_innerShadowDy, 0f),
                        getColor(R.styleable.MagicTextView_mtv_innerShadowColor, Color.TRANSPARENT)
                )
            }

            //外阴影
            if (hasValue(R.styleable.MagicTextView_mtv_outterShadowColor)) {
                // Whether this is built depends only on the color. With a radius but no color,
                // outerShadow stays null and no shadow pass is drawn.
                outerShadow = Shadow(
                        getDimension(R.styleable.MagicTextView_mtv_outterShadowRadius, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_outterShadowDx, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_outterShadowDy, 0f),
                        getColor(R.styleable.MagicTextView_mtv_outterShadowColor, Color.TRANSPARENT)
                )
            }
            // The TypedArray goes back to the pool here, so no read may follow it.
            recycle()
        }

        //内发光
        if(blurRadius > 0){
            // INNER blurs only inside glyph edges. The mask is never cleared from paint, so it
            // also applies to the shadow and gradient passes.
            blurMask = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER)
        }
        //描边控件
        if (strokeWidth > 0) {
            //用于显示描边的TextView
            borderTv = TextView(context, attrs, defStyleAttr)
            // Built with the same attrs and style, so text size, typeface and padding declared in
            // XML match this view.
            borderTv.setTextColor(if (strokeColor == Color.TRANSPARENT) currentTextColor else strokeColor) //描边颜色
            // Copied once; later gravity changes are not mirrored.
            borderTv.gravity = gravity

            //设置拖边
            borderTv.paint.let {
                // The stroke is centred on the glyph outline, so half the width lies outside the
                // letters.
                it.strokeWidth = strokeWidth
                it.strokeJoin = Paint.Join.ROUND
                it.style = Paint.Style.STROKE
            }
        } else {
            borderTv = null
        }
    }

    /**
     * The stroke is drawn first so the fill passes cover its inner half, leaving only the outer
     * rim visible.
     */
    override fun onDraw(canvas: Canvas) {
        // 描边
        borderTv?.draw(canvas)

        // 内发光
        paint.maskFilter = blurMask

        // 绘制原文字
        super.onDraw(canvas)

        // 设置外阴影
        outerShadow?.let {
            // Second pass of the same text, this time with the attribute shadow.
            paint.setShadowLayer(it.r, it.dx, it.dy, it.color)
            super.onDraw(canvas)
            // Restores TextView's own shadow so the gradient pass and later frames keep the XML
            // shadow.
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }

        // 绘制渐变
        linearGradient?.let {
            // The gradient pass goes last and covers the earlier fills.
            paint.shader = it
            super.onDraw(canvas)
            // Cleared so the next frame's first fill uses the plain text color.
            paint.shader = null
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The gradient is rebuilt only when bounds change, so a resize refreshes its height.
        if (changed) {
            //设置渐变
            if (startColor != 0 && endColor != 0) {
                // Vertical only: with height 60, y=0 is startColor and y=60 is endColor, and CLAMP
                // holds the edge colors beyond that.
                linearGradient = LinearGradient(0f, 0f, 0f, height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
            }
            // draw(canvas) in onDraw does not shift by the border view's left and top, so only the
            // size of these bounds affects the stroke.
            borderTv?.layout(left, top, right, bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //同步文字
        if (borderTv != null && borderTv.text != text) {
            // Synced before measuring so both views measure the same string; postInvalidate
            // schedules a redraw.
            borderTv.text = text
            postInvalidate()
        }

        //父类测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        //描边测量
        borderTv?.measure(widthMeasureSpec, heightMeasureSpec)

        // 测量
        // 斜体右边距计算
        if (italicPaddingRight != 0) {
            // Applied after the border view was measured, so its width excludes the extra margin.
            setMeasuredDimension(measuredWidth + italicPaddingRight, measuredHeight)
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        // The border view has no parent, so it gets width and height rules only through this copy.
        borderTv?.layoutParams = params
    }

    //阴影参数：半径、x偏移、y偏移、颜色
    data class Shadow(val r: Float, val dx: Float, val dy: Float, val color: Int)
}
