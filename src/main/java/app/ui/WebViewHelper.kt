/*
 * Configures a WebView once at construction, then forwards the host's pause, resume and teardown
 * calls to it. The constructor sets horizontal margins, JavaScript, zoom, storage and file-access
 * settings, and some visual options. onPause and onResume pause and resume the view and its
 * JavaScript timers. On the main thread, destroy detaches and frees the view and drops the
 * reference, after which every method does nothing.
 */
package app.ui

import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebSettings
import android.webkit.WebView
import app.util.DensityUtils

class WebViewHelper(private var webView: WebView?) {
    init {
        webView?.run {
            //设置webview和父容器的间距
            val layoutParams = layoutParams
            // Margins apply only when the layout params support them, for example when they come
            // from a LinearLayout or FrameLayout parent; otherwise no margin is set. Each side
            // gets 15dp.
            if (layoutParams is MarginLayoutParams) {
                val margin = DensityUtils.dpToPx(15f)
                layoutParams.leftMargin = margin
                layoutParams.rightMargin = margin
            }
            settings?.run {
                // 支持JavaScript
                setJavaScriptEnabled(true)
                // js是否可以自动打开窗口
                setJavaScriptCanOpenWindowsAutomatically(true)
                // 设置是否支持缩放
                setSupportZoom(true)
                // 是否显示内置变焦控制
                setBuiltInZoomControls(false)
                // 是否支持viewport属性，使用宽视口
                setUseWideViewPort(true)
                // 是否缩小插图以适合适当缩小的屏幕宽度并适合超宽内容。
                setLoadWithOverviewMode(true)
                // 设置是否开启数据库存储API
                setDatabaseEnabled(true)
                // 启动自动加载图片
                setLoadsImagesAutomatically(true)
                // 是否支持多窗口
                setSupportMultipleWindows(false)
                // 是否禁用网络图像
                setBlockNetworkImage(false)
                // 设置可以访问文件
                setAllowFileAccess(true)
                // 设置DOM存储API是否支援
                setDomStorageEnabled(true)
                // 使page页面获取焦点
                setNeedInitialFocus(true)
                // 默认的字符编码
                setDefaultTextEncodingName("utf-8")
                // 设置字体默认大小
                setDefaultFontSize(16)
                // 设置最小的字体大小
                setMinimumFontSize(12)
                // 5.0版本以上时，禁止file协议的跨域访问
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setAllowFileAccessFromFileURLs(false)
                    setAllowUniversalAccessFromFileURLs(false)
                }

                // 5.0版本以上时，设置混合内容模式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
                }
            }
            /* WebView的setOverScrollMode方法不影响滚动逻辑，而是用于控制滚动过头时的拉伸效果。
            OVER_SCROLL_ALWAYS模式下，WebView可以滚动，且具有拉伸效果；
            OVER_SCROLL_IF_CONTENT_SCROLLS模式下，当WebView的内容大于WebView本身时，可以滚动，且具有拉伸效果；
            OVER_SCROLL_NEVER模式下，禁止拉伸效果，滚动不受影响。 */
            setOverScrollMode(WebView.OVER_SCROLL_NEVER)

            /* 不使用单独的硬件/软件绘制层 */
            setLayerType(View.LAYER_TYPE_NONE, null)
            setVerticalScrollBarEnabled(false)//隐藏垂直滚动条
        }
    }

    fun destroy() {
        webView?.run {
            // resumeTimers acts on every WebView in the process. Calling it first undoes an
            // earlier pauseTimers from onPause, even when the rest of the teardown is skipped.
            resumeTimers()
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // run is inline, so this return leaves destroy itself. Off the main thread nothing
                // is torn down, and webView keeps its reference.
                return
            }
            // A blank page replaces the current content before loading is stopped.
            loadUrl("about:blank")
            stopLoading()
            handler?.run { removeCallbacksAndMessages(null) }
            removeAllViews()
            val parent = parent
            // The view is removed from its parent before it is destroyed, so the hierarchy holds
            // no reference to a destroyed view.
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
            webChromeClient = null
            tag = null
            clearHistory()
            // Inside run, this call resolves to WebView.destroy on the receiver, not to this
            // helper's destroy, so it does not recurse.
            destroy()
        }
        webView = null
    }

    fun onPause() {
        // js暂停
        webView?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // As in destroy, this is WebView.onPause on the receiver, not the helper's own
                // method.
                onPause()
            }
            // pauseTimers is process-wide, so it also pauses JavaScript timers in other WebViews
            // until resumeTimers is called.
            pauseTimers() // 暂停所有webview的JS定时器
        }
    }

    fun onResume() {
        // js重启
        webView?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onResume()
            }
            resumeTimers()
        }
    }
}
