/*
 * Glide bitmap transformation that can center-crop to the target size and can cut a centered
 * square, then paints the bitmap through a rounded-rectangle path with its own radius per corner.
 * The radii are converted once in init and stored as eight values for the path. Equality, hash
 * code and disk cache key all come from one key string.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class RoundedCornerTransform(
    private var roundLeftTop: Float = 5f,
    private var roundRightTop: Float = 5f,
    private var roundRightBottom: Float = 5f,
    private var roundLeftBottom: Float = 5f,
    private val isSquare: Boolean = true,
    private val isCenterCrop : Boolean = true
) : BitmapTransformation() {
    private val version = 1
    /**
     * Changing version changes both keyBytes and hashCode. The corner, square and crop settings
     * are part of it, so transforms with other settings are cached apart.
     */
    private val key: String = "com.jallelin.common.ccc.utils.RoundGlideTransform.$version" +
        "($roundLeftTop,$roundRightTop,$roundRightBottom,$roundLeftBottom,$isSquare,$isCenterCrop)"
    private val keyBytes: ByteArray = key.toByteArray(Key.CHARSET)
    private var corners = FloatArray(8)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap, outWidth: Int, outHeight: Int
    ): Bitmap? {
        val transform: Bitmap
        // With center crop off, the bitmap keeps its decoded size and outWidth and outHeight are
        // not used.
        if (isCenterCrop) {
            transform = TransformationUtils.centerCrop(
                pool,
                toTransform,
                outWidth,
                outHeight
            )
        }else{
            transform = toTransform
        }
        return roundBitmap(pool, transform)
    }

    /**
     * Properties and init blocks run in declaration order, so key is built before this block and
     * holds the radii as passed in, before dp2px. With the defaults the key ends in
     * (5.0,5.0,5.0,5.0,true,true).
     */
    init {
        roundLeftTop = DensityUtils.dp2px(roundLeftTop)
        roundRightTop = DensityUtils.dp2px(roundRightTop)
        roundRightBottom = DensityUtils.dp2px(roundRightBottom)
        roundLeftBottom = DensityUtils.dp2px(roundLeftBottom)
        // Path.addRoundRect reads these as x and y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so each corner is circular.
        corners = floatArrayOf(
            roundLeftTop,
            roundLeftTop,
            roundRightTop,
            roundRightTop,
            roundRightBottom,
            roundRightBottom,
            roundLeftBottom,
            roundLeftBottom
        )
    }

    private fun roundBitmap(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) {
            return null
        }
        var width = source.width
        var height = source.height
        // Square mode keeps the shorter side. A 300×200 source becomes 200×200, taken from x
        // offset (300-200)/2 = 50 and y offset 0.
        if (isSquare) {
            width = width.coerceAtMost(height)
            height = width
        }
        //截取指定图片W,H
        val bitmapInput = Bitmap.createBitmap(
            source,
            (source.width - width) / 2, (source.height - height) / 2,
            width,
            height
        )

        // Reuse a pooled bitmap when one is available
        var squared = pool.get(width, height, Bitmap.Config.ARGB_8888)
        if (squared == null) {
            squared = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(squared!!)
        val paint = Paint()
        // The CLAMP shader maps bitmap pixels one to one onto the canvas, and only the rounded
        // path is filled, so the pixels outside the corners are never drawn.
        paint.shader = BitmapShader(bitmapInput, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val path = Path()
        path.addRoundRect(rectF, corners, Path.Direction.CW)
        canvas.drawPath(path, paint)
        return squared
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(keyBytes)
    }

    /**
     * Comparing by key makes two instances with the same settings equal, and Glide needs this for
     * its memory cache lookups.
     */
    override fun equals(o: Any?): Boolean {
        return o is RoundedCornerTransform && o.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
