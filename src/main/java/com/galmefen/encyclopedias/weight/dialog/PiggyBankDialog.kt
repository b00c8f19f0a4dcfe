/*
 * Shows the full-screen piggy-bank dialog with a partly coloured description and the saved total
 * from the given bean. When the bean's type is 0, the button only reads as available tomorrow.
 * Otherwise the button sends the claim request and, on success, opens a congratulation dialog for
 * the same total that forwards callbackFun. dismissFun runs whenever this dialog closes.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.Bundle
import android.text.SpannableString
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ad.LoginManager
import app.ui.BaseDialog
import app.ui.LoadingDialog
import app.util.SpanUtils
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.PiggyBankBean

/**
 * @description: 弹框-存钱罐
 */
class PiggyBankDialog(
    val activity: FragmentActivity,
    val data: PiggyBankBean,
    private val dismissFun: (() -> Unit)? = null,
    val callbackFun: () -> Unit
) : BaseDialog(activity, cancelable = false) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_piggy_bank)

        window?.run {
            attributes?.run {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }

        val desStr = context.resources.getString(R.string.piggy_bank_des)
        val spanStr = SpannableString(desStr)
        // The coloured ranges are fixed character indices into the string resource, so changing
        // that text shifts them; the last range runs to the string's end.
        SpanUtils.applyColor(
            spanStr,
            1,
            3,
            R.color.color_b93
        )
        SpanUtils.applyColor(
            spanStr,
            12,
            14,
            R.color.color_b93
        )
        SpanUtils.applyColor(
            spanStr,
            20,
            desStr.length,
            R.color.color_b93
        )

        findViewById<TextView>(R.id.descTv).text = spanStr

        findViewById<TextView>(R.id.moneyTv).text = data.totalRedCoupons

        // Type 0 gets no click listener, so the button does nothing beyond showing its changed
        // label and background.
        if (data.type == 0) {
            findViewById<TextView>(R.id.oktv).run {
                text = "明日可领"
                setBackgroundResource(R.mipmap.ic_submit_false)
            }
        } else {
            findViewById<TextView>(R.id.oktv).setOnSingleClickListener {
                piggyBankGetApi()
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnSingleClickListener {
            dismiss()
        }

        // Fires for every close, including the one piggyBankGetApi makes.
        setOnDismissListener {
            dismissFun?.invoke()
        }
    }

    private fun piggyBankGetApi() {
        apiService().piggyBankGetApi(LoginManager.userId).onCallback(
            context,
            LoadingDialog(context)
        ) {
            CongratulateDialog(activity, data.totalRedCoupons, callbackFun = {
                callbackFun.invoke()
            }).show()
        }
        // dismiss runs as soon as onCallback returns, without waiting for the success block, so
        // dismissFun can fire before the congratulation dialog opens.
        dismiss()
    }
}
