/*
 * Shows a web page whose address and title arrive as the "url" and "title" intent extras, with a
 * back image that closes the screen. The activity's pause, resume and destroy are passed on to a
 * WebViewHelper built around the same webView.
 */
package com.galmefen.encyclopedias

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.ui.WebViewHelper
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.base.BaseActivity
import com.jallelin.common.ccc.weight.view.MediumBoldTextView

class WebActivity : BaseActivity() {
    /**
     * Built lazily on first use, which comes in onResume after the layout is set, so findViewById
     * can find the view.
     */
    private val webViewHelper: WebViewHelper by lazy {
        WebViewHelper(
            findViewById(
                R.id.webView
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        val leftBarImg: ImageView = findViewById(R.id.leftBarImg)
        leftBarImg.setOnSingleClickListener {
            finish()
        }
    }

    override fun initData() {
        val titleBarTv: MediumBoldTextView = findViewById(R.id.titleBarTv)
        titleBarTv.text = intent.getStringExtra("title")
        val url: String? = intent.getStringExtra("url")
        // With a missing or empty url the title is still shown but nothing is loaded.
        if (url.isNullOrEmpty()) {
            return
        }
        val webView: WebView = findViewById(R.id.webView)
        webView.loadUrl(url)
        // Returning true for every link keeps navigation inside this WebView, which loads the new
        // address itself; null or empty urls are ignored.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String?,
            ): Boolean {
                if (!url.isNullOrEmpty()) {
                    view.loadUrl(url)
                }
                return true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webViewHelper.destroy()
    }

    override fun onPause() {
        super.onPause()
        webViewHelper.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewHelper.onResume()
    }
}
