/*
 * Shows a sign-in dialog built from a list of days, each inflated as an item row whose icon shows
 * whether that day is signed. onCreate sets the layout, then initData builds the rows and records
 * the day still to sign, and then initClick wires the buttons. An unsigned day's icon pulses
 * through startAnim while the dialog is showing. The sign-in button sends that day's id with the
 * user id, and the success reply opens a CongratulateDialog that passes the piggyBank value on to
 * callbackFun.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.BaseDialog
import app.ui.LoadingDialog
import app.view.click.setOnSingleClickListener
import app.ad.LoginManager
import app.util.ValueAnimatorUtils
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.SignInListBean
import com.galmefen.encyclopedias.ui.adapter.SignAdapter

class SignDialog(val activity: FragmentActivity, private val list: List<SignInListBean>, val callbackFun: (String?) -> Unit) : BaseDialog(activity) {

    private val loadingDialog by lazy { LoadingDialog(context) }

    private val mAdapter by lazy { SignAdapter() }

    /**
     * Holds the last item whose isSign is 0; isSign below stays true only when no such item
     * exists, and that dims the button.
     */
    private var curSignData: SignInListBean? = null
    private var isSign = true

    private fun initClick() {

        findViewById<ImageView>(R.id.ivBack).setOnSingleClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvSignIn).setOnSingleClickListener {
            // Does nothing when no unsigned day was found, since curSignData then stays null.
            if (curSignData != null) {
                dismiss()
                show()
                requestSignIn(curSignData!!)
            }
        }
    }

    /**
     * Stops the pulse and closes this dialog before the request. On success, the result is shown
     * in a CongratulateDialog.
     */
    private fun requestSignIn(data: SignInListBean?) {
        anim?.cancel()
        dismiss()

        // Cancelling first keeps the infinite pulse from running on after the dialog closes.
        apiService().signInApi(LoginManager.userId, data?.id).onCallback(context) {
            CongratulateDialog(activity, it.data?.redCoupons,callbackFun = { callbackFun.invoke(it.data?.piggyBank)}).show()
        }
    }

    private fun initData() {
        list.forEachIndexed { index, signInListBean ->
            if (signInListBean != null) {
                val view = layoutInflater.inflate(R.layout.item_sign_in, null)
                view.findViewById<TextView>(R.id.dayTv).text = signInListBean.title
                // States 1 and 3 show the opened icon; any other value shows the closed one, and
                // only 0 marks the day to sign and pulses.
                when (signInListBean.isSign) {
                    3, 1 -> {
                        view.findViewById<ImageView>(R.id.topImg)
                            .setImageResource(R.mipmap.ic_sign_in_red_open)
                    }
                    else -> {
                        view.findViewById<ImageView>(R.id.topImg).setImageResource(R.mipmap.ic_sign_in_red)
                        if (signInListBean.isSign==0){ //未签到,开启动画
                            isSign=false
                            curSignData=signInListBean

                            // Posting defers the animation start until the item view is attached.
                            view.post {
                                startAnim(view.findViewById<ImageView>(R.id.topImg))
                            }
                        }
                    }
                }
                // The first four items go in lin1 and the rest in lin2; for example, seven items
                // split into four and three.
                if (index < 4) {
                    findViewById<LinearLayout>(R.id.lin1).addView(view)
                } else {
                    findViewById<LinearLayout>(R.id.lin2).addView(view)
                }
            }
        }

        if (isSign){
            findViewById<TextView>(R.id.tvSignIn).background.mutate().alpha=150
            findViewById<TextView>(R.id.tvSignIn).text = "已签到"
        }

    }


    private var anim: ValueAnimator? = null

    fun startAnim(itemView: View) {

        // The value goes 0 to 0.3 and back, repeating forever, so scale swings 0.9 to 1.2 and
        // rotation 0 to 6 degrees around the view centre.
        anim = ValueAnimatorUtils.valueAnimator(floatArrayOf(0F, 0.3F, 0F), repeatCount = ValueAnimator.INFINITE) {
            try {
                // Stops the endless animator once the dialog is no longer shown.
                if (!isShowing) {
                    anim?.cancel()
                } else {
                    itemView.pivotX = itemView.width / 2F
                    itemView.pivotY = itemView.height / 2F
                    itemView.scaleX = 0.9F + it
                    itemView.scaleY = 0.9F + it
                    itemView.rotation = it * 20
                }
            } catch (e: Exception) {
            }
        }
        anim!!.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_in)

        // The layout must be set first so that findViewById in initData and initClick finds the
        // views.
        initData()
        initClick()

    }


}
