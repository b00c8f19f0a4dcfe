/*
 * Text view with the same four-pass drawing as MagicRadioButton: a stroked helper TextView, then
 * its own text with an optional inner blur, then an outer-shadow pass and a vertical gradient
 * pass. init reads the MagicTextView styleable and prepares the blur mask and stroke view. The
 * measure, layout and setLayoutParams overrides keep the helper's text, size and bounds matched to
 * this view so its outline lines up with the fill.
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

import androidx.appcompat.widget.AppCompatTextView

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
class MagicTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Zero means unset, whether the value was omitted or given as transparent; the gradient needs
     * both ends nonzero.
     */
    private var startColor: Int = 0 //渐变起始颜色
    private var endColor: Int = 0 //渐变结束颜色
    private var strokeWidth: Float = 0f //描边宽度
    /**
     * Resolved in init: transparent falls back to the text color at construction, not at draw
     * time.
     */
    private var strokeColor: Int = 0 //描边颜色 (未设置时 取字体颜色)
    /**
     * Widens the measured size only, for example 120px becomes 128px with 8px here.
     */
    private var italicPaddingRight: Int = 0     //斜体文字右边距
    private var blurRadius: Float = 0f //内发光半径
    private var innerShadow: Shadow? = null //内阴影
    private var outerShadow: Shadow? = null //外阴影

    //内发光
    private var blurMask : BlurMaskFilter? = null
    private var linearGradient : LinearGradient? = null //渐变
    /**
     * Either a stroked copy of this view or null, fixed once in init.
     */
    private val borderTv : TextView? //描边文字控件

    //init中初始化时执行
    init {
        // Every read has a default, so missing or null attrs still yield a usable view.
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
                // Only present when the color attribute is set.
                innerShadow = Shadow(
                        getDimension(R.styleable.MagicTextView_mtv_innerShadowRadius, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_innerShadowDx, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_innerShadowDy, 0f),
                        getColor(R.styleable.MagicTextView_mtv_innerShadowColor, Color.TRANSPARENT)
                )
            }

            //外阴影
            if (hasValue(R.styleable.MagicTextView_mtv_outterShadowColor)) {
                // Controlled by the color attribute. Radius and offsets without a color draw no
                // extra pass.
                outerShadow = Shadow(
                        getDimension(R.styleable.MagicTextView_mtv_outterShadowRadius, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_outterShadowDx, 0f),
                        getDimension(R.styleable.MagicTextView_mtv_outterShadowDy, 0f),
                        getColor(R.styleable.MagicTextView_mtv_outterShadowColor, Color.TRANSPARENT)
                )
            }
            // Must stay after all reads from the TypedArray.
            recycle()
        }

        //内发光
        if(blurRadius > 0){
            // The filter stays on paint for every fill pass that follows in onDraw.
            blurMask = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER)
        }
        //描边控件
        if (strokeWidth > 0) {
            //用于显示描边的TextView
            borderTv = TextView(context, attrs, defStyleAttr)
            // strokeColor is never null here, so the choice is only between the given color and
            // the text color.
            borderTv.setTextColor(if (strokeColor == Color.TRANSPARENT) currentTextColor else strokeColor) //描边颜色
            // Keeps the outline aligned with the fill for centred or right-aligned text.
            borderTv.gravity = gravity

            //设置拖边
            borderTv.paint.let {
                // Half this width shows outside the glyphs, because the fill covers the inner
                // half.
                it.strokeWidth = strokeWidth
                it.strokeJoin = Paint.Join.ROUND
                it.style = Paint.Style.STROKE
            }
        } else {
            borderTv = null
        }
    }

    /**
     * The order puts the outline under all the fills; reversing it would hide the letters' inner
     * edges behind the stroke.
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
            // Temporarily replaces TextView's shadow for one extra pass.
            paint.setShadowLayer(it.r, it.dx, it.dy, it.color)
            super.onDraw(canvas)
            // Puts back the XML shadow values read from TextView.
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }

        // 绘制渐变
        linearGradient?.let {
            // The last pass paints the gradient over the previous fills.
            paint.shader = it
            super.onDraw(canvas)
            // Reset so the shader does not leak into the next frame's plain pass.
            paint.shader = null
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Only a bounds change recomputes the gradient.
        if (changed) {
            //设置渐变
            if (startColor != 0 && endColor != 0) {
                // Spans the full view height, for example from y=0 to y=40 on a 40px view.
                linearGradient = LinearGradient(0f, 0f, 0f, height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
            }
            // Only the size matters for the outline, because onDraw draws the helper in this
            // view's own coordinates.
            borderTv?.layout(left, top, right, bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //同步文字
        if (borderTv != null && borderTv.text != text) {
            // A CharSequence comparison; equal text skips both the copy and the redraw.
            borderTv.text = text
            postInvalidate()
        }

        //父类测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        //描边
        borderTv?.measure(widthMeasureSpec, heightMeasureSpec)

        // 测量
        // 斜体右边距计算
        if (italicPaddingRight != 0) {
            // Runs after both views measured, so only this view gets the extra width.
            setMeasuredDimension(measuredWidth + italicPaddingRight, measuredHeight)
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        // Shares the same params object, so width and height rules match.
        borderTv?.layoutParams = params
    }

    //阴影参数：半径、x偏移、y偏移、颜色
    data class Shadow(val r: Float, val dx: Float, val dy: Float, val color: Int)
}
