/*
 * After user info loads, decides whether to show the piggy-bank entry and fetch its data first. It
 * then may start the sign-in flow. Null info does nothing.
 */
package com.galmefen.encyclopedias

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.galmefen.encyclopedias.net.bean.UserInfoBean

class UserInfoSignCallback(private val activity: MainActivity) : (UserInfoBean?) -> Unit {
    override fun invoke(bean: UserInfoBean?) {
        if (bean == null) {
            return
        }
        // Deferred so that on the piggy-bank path it runs from requestPiggyBank's callback rather
        // than at once.
        val showSignFun: () -> Unit = {
            if (bean.showSign == 1 && bean.dayIsSign == 0) {//是否显示了签到弹框
                activity.findViewById<TextView>(R.id.signNumTv).visibility = View.VISIBLE
                activity.requestSignInList()
            }
        }
        // Example: 3500 coupons on a later visit takes the piggy-bank path, but exactly 3000 does
        // not.
        if (activity.notFirstToMain && bean.red_coupons!!.toInt() > 3000) {
            activity.findViewById<RelativeLayout>(R.id.rlPiggyBank).visibility = View.VISIBLE
            activity.requestPiggyBank(false) {
                showSignFun()
            }
        } else {
            showSignFun()
        }
    }
}
