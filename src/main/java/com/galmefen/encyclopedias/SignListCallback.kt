/*
 * Handles a sign-in list response by opening SignDialog with the items. When the dialog calls back
 * with an animation number, user info is refreshed, the sign count text is hidden, and the number
 * animation plays.
 */
package com.galmefen.encyclopedias

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallelin.common.ccc.net.BaseListBean
import com.galmefen.encyclopedias.net.bean.SignInListBean
import com.galmefen.encyclopedias.weight.dialog.SignDialog

class SignListCallback(private val activity: MainActivity) :
    (BaseListBean<SignInListBean>) -> Unit {

    override fun invoke(response: BaseListBean<SignInListBean>) {
        // A response with null data shows no dialog.
        val items = response.data ?: return
        SignDialog(activity,
            items,
            object : (String?) -> Unit {
                override fun invoke(animationNum: String?) {
                    activity.refreshUserInfo()
                    val tvSignNum = activity.findViewById<TextView>(R.id.signNumTv)
                    tvSignNum.visibility = View.GONE
                    val rlSign = activity.findViewById<RelativeLayout>(R.id.rlSign)
                    // The animation only starts while rlSign is visible; otherwise the new number
                    // is not animated.
                    if (rlSign.visibility == View.VISIBLE) {
                        activity.numberUpAnimation.start(animationNum)
                    }
                }
            }).show()
    }
}
