/*
 * Shows the out-of-stamina dialog on top of the banner-ad base dialog: the watch-video row runs
 * the callback passed to show, and tapping the centre layout dismisses the dialog.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.view.click.setOnSingleClickListener
import com.galmefen.encyclopedias.R

/**
 * @description:弹框-体力不足弹框
 */
class HypostheniaDialog(activity: FragmentActivity) :
    BaseAdBannerDialog(activity, umClickKey = "dt_tlbz_ad", isFourBanner = true) {
    private var continueFun: (() -> Unit)? = null

    override fun getLayoutRes(): Int = R.layout.dialog_hyposthenia

    override fun initView() {
        findViewById<LinearLayout>(R.id.lookVideoTv).setOnSingleClickListener {
            continueFun?.invoke()
        }

        findViewById<RelativeLayout>(R.id.lyCenter).setOnSingleClickListener {
            dismiss()
        }
    }


    /**
     * Each call replaces the stored callback. Before the first call, tapping the watch-video row
     * does nothing.
     */
    fun show(continueFun: () -> Unit) {
        super.show()
        this.continueFun = continueFun
    }

}
