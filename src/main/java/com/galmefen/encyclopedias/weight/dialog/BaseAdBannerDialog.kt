/*
 * Base for dialogs that show their own layout above an optional banner ad inside a shared
 * full-screen frame. onCreate sets the frame, inflates the subclass layout from getLayoutRes into
 * contentLayout, and shows the banner when AdManager allows it. It then sizes the window and only
 * then calls initView, so subclasses can look up their views there. Dismissal is routed to the
 * overridable onDismiss.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import adsdk.StandInAds
import app.ad.AdManager
import app.ui.BaseDialog
import com.galmefen.encyclopedias.R

abstract class BaseAdBannerDialog @JvmOverloads constructor(
    val activity: FragmentActivity,
    private val adId: String? = null,
    private val umClickKey: String? = null,
    private val isFourBanner: Boolean = false
) :
    BaseDialog(
        context = activity,
        showMaxWidth = true
    ) {

    abstract fun getLayoutRes(): Int
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_ad_banner)
        // Touches outside do not close the dialog, so subclasses decide when it closes.
        setCanceledOnTouchOutside(false)
        // Replacing this listener elsewhere would stop onDismiss from being called.
        setOnDismissListener { onDismiss() }
        val container = findViewById<FrameLayout>(R.id.contentLayout)
        View.inflate(context, getLayoutRes(), container)
        if (AdManager.isOpenBannerEnabled()) {
            StandInAds.showBanner(findViewById(R.id.bannerLayout), adId.orEmpty())
        }
        // Makes the window fill the screen and dims what is behind it to 0.8.
        window?.let {
            it.attributes?.apply {
                dimAmount = 0.8f
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        initView()
    }

    open fun onDismiss() {
    }
}
