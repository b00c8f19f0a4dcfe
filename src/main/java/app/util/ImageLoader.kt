/*
 * Loads images into ImageViews through Glide, and every public overload funnels into one of three
 * workers: loadWithTransformFallback for transformed loads, loadWithErrorRes for plain loads that
 * tolerate a null view, and loadWithSizeAndError for plain loads with an optional pixel override.
 * Each worker builds one Glide request from the view's context, applies the optional settings, and
 * then calls into(imageView) last. The circle, rounded and per-corner variants only choose a
 * transformation (CircleCrop or RoundedCornerTransform) and pass it on. When both a drawable
 * resource and a Drawable are given, the resource is used.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop

/**
 * ImageLoader
 * 
 * Image loading utility built on Glide.
 */
object ImageLoader {

    /**
     * Creates a Glide request for the given source with the transform applied
     */
    private fun buildRequest(
        context: Context, 
        url: Any?,
        loadTransform: BitmapTransformation
    ): RequestBuilder<Drawable> {
        // Builds the secondary request used as the error target. It loads the fallback resource or
        // Drawable itself as the model, through the same transformation, so a failed load still
        // shows an image of the same shape.
        return Glide.with(context).load(url)
            .transform(loadTransform)
    }

    /**
     * Base loader with transform and fallback options
     */
    fun loadWithTransformFallback(
        url: Any?,
        loadTransform: BitmapTransformation,
        imageView: ImageView,
        errorDrawable: Drawable? = null,
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        val request = Glide.with(imageView.context).load(url).transform(loadTransform)
        
        // The error source is also loaded as a separate request with the same transform
        when {
            // A non-null errorDefaultRes takes precedence, and errorDrawable is checked only when
            // no resource id is given. With neither, the request goes out with no placeholder,
            // fallback or error image. The chosen image serves as the placeholder while loading,
            // as the fallback for a null url and as the error image.
            errorDefaultRes != null -> {
                request
                    .placeholder(errorDefaultRes)
                    .fallback(errorDefaultRes)
                    .error(errorDefaultRes)
                    .error(buildRequest(imageView.context, errorDefaultRes, loadTransform))
            }
            errorDrawable != null -> {
                request
                    .placeholder(errorDrawable)
                    .fallback(errorDrawable)
                    .error(errorDrawable)
                    .error(buildRequest(imageView.context, errorDrawable, loadTransform))
            }
        }
        
        // into must come after every option is set, because it starts the load for this view.
        request.into(imageView)
    }

    /**
     * Transformed load with no placeholder, fallback or error image.
     */
    fun loadTransformed(url: Any?, loadTransform: BitmapTransformation, imageView: ImageView) {
        loadWithTransformFallback(url, loadTransform, imageView)
    }

    /**
     * Transformed load whose only substitute image is errorDrawable.
     */
    fun loadTransformedWithError(
        url: Any?,
        loadTransform: BitmapTransformation,
        imageView: ImageView,
        errorDrawable: Drawable?
    ) {
        loadWithTransformFallback(url, loadTransform, imageView, errorDrawable)
    }

    // Basic loading methods
    fun loadBasic(url: Any?, imageView: ImageView?) {
        loadWithErrorRes(url, imageView)
    }

    fun loadWithErrorRes(
        url: Any?, 
        imageView: ImageView?, 
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        // Unlike the other entry points, this one accepts a null view and then returns without
        // starting a request.
        if (imageView == null) return
        
        val request = Glide.with(imageView.context).load(url)
        
        // No error request is chained here, so the resource is shown as is, with no
        // transformation.
        errorDefaultRes?.let { res ->
            request
                .placeholder(res)
                .fallback(res)
                .error(res)
        }
        
        request.into(imageView)
    }

    // Simple loading methods
    fun loadPlain(url: Any?, imageView: ImageView) {
        loadWithSizeAndError(url, imageView)
    }

    fun loadWithSize(
        url: Any?, 
        imageView: ImageView, 
        overrideSize: Int?
    ) {
        loadWithSizeAndError(url, imageView, overrideSize)
    }

    fun loadWithSizeAndDrawable(
        url: Any?, 
        imageView: ImageView, 
        overrideSize: Int?, 
        errorDrawable: Drawable?
    ) {
        loadWithSizeAndError(url, imageView, overrideSize, errorDrawable)
    }
    
    fun loadWithSizeAndError(
        url: Any?, 
        imageView: ImageView, 
        overrideSize: Int? = null, 
        errorDrawable: Drawable? = null,
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        val request = Glide.with(imageView.context).load(url)
        
        // override with a single value sets both target dimensions, so 120 requests a 120×120 px
        // target instead of the view's measured size.
        overrideSize?.let { size ->
            request.override(size)
        }
        
        when {
            // Same precedence as the transformed path, but no transformed error request is added.
            errorDefaultRes != null -> {
                request
                    .placeholder(errorDefaultRes)
                    .fallback(errorDefaultRes)
                    .error(errorDefaultRes)
            }
            errorDrawable != null -> {
                request
                    .placeholder(errorDrawable)
                    .fallback(errorDrawable)
                    .error(errorDrawable)
            }
        }
        
        request.into(imageView)
    }

    // Circle loading methods
    fun loadCircle(url: Any?, imageView: ImageView) {
        loadCircleWithFallback(url, imageView)
    }

    fun loadCircleWithError(url: Any?, imageView: ImageView, errorDrawable: Drawable?) {
        loadCircleWithFallback(url, imageView, errorDrawable)
    }

    fun loadCircleWithFallback(
        url: Any?,
        imageView: ImageView,
        errorDrawable: Drawable? = null,
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        // A new CircleCrop is created per call, and buildRequest applies the circular crop to the
        // error sources as well.
        loadWithTransformFallback(url, CircleCrop(), imageView, errorDrawable, errorDefaultRes)
    }

    // Rounded loading methods
    fun loadRounded(url: Any?, imageView: ImageView, round: Float) {
        loadRoundedWithFallback(url, imageView, round)
    }

    fun loadRoundedWithError(url: Any?, imageView: ImageView, round: Float, errorDrawable: Drawable?) {
        loadRoundedWithFallback(url, imageView, round, errorDrawable)
    }

    fun loadRoundedWithFallback(
        url: Any?,
        imageView: ImageView,
        round: Float,
        errorDrawable: Drawable? = null,
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        // One radius is used for all four corners and squaring is turned off. Center cropping
        // keeps its default of true, so the image is cropped to the target size before rounding.
        val transform = RoundedCornerTransform(round, round, round, round, false)
        loadWithTransformFallback(url, transform, imageView, errorDrawable, errorDefaultRes)
    }

    // Custom rounded corners methods
    fun loadRoundedCorners(
        url: Any?,
        roundLeftTop: Float,
        roundRightTop: Float,
        roundRightBottom: Float,
        roundLeftBottom: Float,
        imageView: ImageView
    ) {
        loadRoundedCornersWithFallback(url, roundLeftTop, roundRightTop, roundRightBottom, roundLeftBottom, imageView)
    }

    fun loadRoundedCornersWithError(
        url: Any?,
        roundLeftTop: Float,
        roundRightTop: Float,
        roundRightBottom: Float,
        roundLeftBottom: Float,
        imageView: ImageView,
        errorDrawable: Drawable?
    ) {
        loadRoundedCornersWithFallback(url, roundLeftTop, roundRightTop, roundRightBottom, roundLeftBottom, imageView, errorDrawable)
    }

    fun loadRoundedCornersWithFallback(
        url: Any?,
        roundLeftTop: Float,
        roundRightTop: Float,
        roundRightBottom: Float,
        roundLeftBottom: Float,
        imageView: ImageView,
        errorDrawable: Drawable? = null,
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        // Radii are passed clockwise from the top-left corner, the order RoundedCornerTransform
        // takes them in.
        val transform = RoundedCornerTransform(roundLeftTop, roundRightTop, roundRightBottom, roundLeftBottom, false)
        loadWithTransformFallback(url, transform, imageView, errorDrawable, errorDefaultRes)
    }

    // Default corner radius methods without square cropping
    fun loadDefaultRounded(url: Any?, imageView: ImageView) {
        loadDefaultRoundedWithFallback(url, imageView)
    }

    fun loadDefaultRoundedWithError(url: Any?, imageView: ImageView, errorDrawable: Drawable?) {
        loadDefaultRoundedWithFallback(url, imageView, errorDrawable)
    }

    fun loadDefaultRoundedWithFallback(
        url: Any?,
        imageView: ImageView,
        errorDrawable: Drawable? = null,
        @DrawableRes errorDefaultRes: Int? = null
    ) {
        // Only isSquare is given, so every corner keeps the default radius of 5 before dp2px, and
        // center cropping stays on.
        val transform = RoundedCornerTransform(isSquare = false)
        loadWithTransformFallback(url, transform, imageView, errorDrawable, errorDefaultRes)
    }
}
