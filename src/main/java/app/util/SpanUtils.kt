package app.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.jallelin.common.ccc.base.BaseApplication

object SpanUtils {

    /**
     * 给 SpannableString 的指定范围设置字体颜色
     *
     * @param span SpannableString
     * @param start 开始下标，如果 end 传 -1 ，start 指的就是要从 span 尾部向前取几位
     * @param end 结束下标，若为 -1 ，则表示到尾部的都需要变色
     * @param colorRes 颜色资源 ID
     */
    fun applyColor(span: SpannableString, start: Int, end: Int, colorRes: Int)
            : SpannableString {
        var spanStart = start
        var spanEnd = end
        // When end is -1, start counts characters back from the tail: for "abcdef" with start 2
        // the range becomes 4 until 6, so "ef" is colored. A start larger than the length gives a
        // negative start, and setSpan throws.
        if (end == -1) {
            spanEnd = span.length
            spanStart = spanEnd - start
        }
        val color =
            ForegroundColorSpan(BaseApplication.INSTANCE.resources.getColor(colorRes))
        // INCLUSIVE_EXCLUSIVE means text inserted at spanStart takes the color, but text appended
        // at spanEnd does not.
        span.setSpan(color, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * 将字符串的指定范围设置字体颜色
     *
     * @param str 原字符串
     * @param start 开始下标，如果 end 传 -1 ，start 指的就是要从 span 尾部向前取几位
     * @param end 结束下标，若为 -1 ，则表示到尾部的都需要变色
     * @param colorRes 颜色资源 ID
     */
    fun createColoredString(str: String, start: Int, end: Int, colorRes: Int)
            : SpannableString {
        var spanStart = start
        var spanEnd = end
        // Same tail rule as applyColor: with end -1, start is how many trailing characters to
        // color.
        if (end == -1) {
            spanEnd = str.length
            spanStart = spanEnd - start
        }
        val span = SpannableString(str)
        val color =
            ForegroundColorSpan(BaseApplication.INSTANCE.resources.getColor(colorRes))
        span.setSpan(color, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * 给 SpannableString 的指定范围设置字体颜色和字体大小
     *
     * @param span SpannableString
     * @param start 开始下标，如果 end 传 -1 ，start 指的就是要从 span 尾部向前取几位
     * @param end 结束下标，若为 -1 ，则表示到尾部的都需要变色
     * @param size 字体大小（dp）
     * @param colorRes 颜色资源 ID
     */
    fun applyColorAndSize(span: SpannableString, start: Int, end: Int, size: Int,
                          colorRes: Int)
            : SpannableString {
        var spanStart = start
        var spanEnd = end
        if (end == -1) {
            spanEnd = span.length
            spanStart = spanEnd - start
        }
        val color =
            ForegroundColorSpan(BaseApplication.INSTANCE.resources.getColor(colorRes))
        // Passing true makes size a dp value, so 14 is scaled by screen density. Both spans share
        // one range.
        span.setSpan(AbsoluteSizeSpan(size, true), spanStart, spanEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(color, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }
}
