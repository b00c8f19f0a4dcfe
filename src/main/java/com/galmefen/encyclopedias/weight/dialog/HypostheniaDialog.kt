package com.galmefen.encyclopedias.weight.dialog

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.view.click.setOnDebouncedClickDefault
import com.galmefen.encyclopedias.R

/**
 * @description:弹框-体力不足弹框
 */
class HypostheniaDialog(activity: FragmentActivity) :
    BaseAdBannerDialog(activity, placementId = "dt_tlbz_ad", showBanner = true) {
    private var continueFun: (() -> Unit)? = null

    override fun getLayoutRes(): Int = R.layout.dialog_hyposthenia

    override fun initView() {
        findViewById<LinearLayout>(R.id.lookVideoTv).setOnDebouncedClickDefault {
            continueFun?.invoke()
        }

        findViewById<RelativeLayout>(R.id.lyCenter).setOnDebouncedClickDefault {
            dismiss()
        }
    }


    fun show(continueFun: () -> Unit) {
        super.show()
        this.continueFun = continueFun
    }

}
