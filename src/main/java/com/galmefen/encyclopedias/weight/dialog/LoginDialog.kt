/*
 * Shows the login dialog. The agreement text gets two clickable coloured phrases that each open a
 * web page, and the text view's selected state serves as the consent toggle. The login button will
 * not proceed without consent. With consent it dismisses the dialog, then either logs in locally
 * with the user id from the ad config or runs the third-party login. The third-party path posts
 * the returned profile map to the server and hands the response data to LoginManager.onLogin.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.ad.AdConfigHolder
import app.ad.LoginManager
import app.ui.BaseDialog
import app.ui.LoadingDialog
import app.util.AppInfoHelper
import app.util.ToastUtils
import app.view.click.setOnSingleClickListener
import cn.nt.lib.analytics.NTAnalytics
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.WebActivity
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.LoginBean
import com.galmefen.encyclopedias.net.bean.UserInfo
import com.galmefen.encyclopedias.net.body.LoginBody
import com.galmefen.encyclopedias.weight.MyLinkMovementMethod

/**
 * @description: 弹框-登录弹框
 */
class LoginDialog(val activity: FragmentActivity) : BaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login)
        window?.run {
            attributes?.run {
                dimAmount = 0.7f  //背景灰色程度(0-1),1 是完全黑色
            }
        }

        val xyTv = findViewById<TextView>(R.id.xyTv)
        val rawStr = xyTv.text.toString()
        var spanStr = SpannableString(rawStr)

        setColorClickSpan(
            spanStr, "《隐私政策》"
        ) {
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("title", "隐私协议")
                putExtra("url", "http://static.app.example/bkdr/privacy_agreement.html")
            })
        }

        setColorClickSpan(
            spanStr, "《用户协议》"
        ) {
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("title", "用户协议")
                putExtra("url", "http://static.app.example/bkdr/user_agreement.html")
            })
        }

        xyTv.text = spanStr
        // A transparent highlight hides the press background on the clickable phrases.
        xyTv.highlightColor = Color.TRANSPARENT

        xyTv.movementMethod = MyLinkMovementMethod.getInstance()
        // isSelected doubles as the consent state and starts as agreed; the frame tap below flips
        // it.
        xyTv.isSelected = true

        findViewById<FrameLayout>(R.id.xyFrame).setOnClickListener {
            xyTv.isSelected = !xyTv.isSelected
        }

        findViewById<LinearLayout>(R.id.loginImg).setOnSingleClickListener {
            if (!xyTv.isSelected) {
                ToastUtils.showCenterToast("请同意《隐私政策》与《用户协议》")
                return@setOnSingleClickListener
            }

            // The dialog closes before either login path starts, so it stays closed even when the
            // server login fails.
            dismiss()
            // 配置中带有 user_id 时直接以测试账号登录
            val isTest = !AdConfigHolder.adConfig?.user_id.isNullOrEmpty()
            if (isTest) {
                // The test path builds a LoginBean locally with an empty avatar and makes no
                // network call; the non-null assertions rest on the emptiness check just above.
                LoginManager.onLogin(
                    LoginBean(
                        UserInfo(
                            avatar = "",
                            id = AdConfigHolder.adConfig!!.user_id!!,
                            nickname = "测试账号"
                        )
                    )
                )
            } else login()
        }
    }

    private fun login() {
        LoginManager.loginWithWeixin(activity) { _, map ->
            val gender = map["gender"]
            // Maps the gender code to a label: null, empty or "0" become unknown, "1" becomes male
            // and "2" female; any other value, say "3", passes through unchanged.
            val genderText = if (gender.isNullOrEmpty() || gender == "0") {
                "未知"
            } else if (gender == "1") {
                "男"
            } else if (gender == "2") {
                "女"
            } else gender

            // Map entries may be null and are passed as they are; pid is always null here.
            val loginBody = LoginBody(
                unionid = map["unionid"],
                gender = genderText,
                city = map["city"],
                openid = map["openid"],
                province = map["province"],
                avatar = map["iconurl"],
                name = map["name"],
                uniqe_id = AppInfoHelper.getDeviceId(),
                imei = NTAnalytics.getIMEI(),
                getNewRedpackage = LoginManager.newPeopleFlag,
                pid = null
            )
            apiService().loginWXApi(loginBody).onCallback(
                activity,
                LoadingDialog(context)
            ) {
                // The response data goes through the same LoginManager.onLogin call as the test
                // path.
                LoginManager.onLogin(it.data)
                dismiss()
            }
        }
    }

    /**
     * 设置局部颜色已经点击效果
     */
    private fun setColorClickSpan(
        spanStr: SpannableString,
        clickStr: String, clickFun: () -> Unit
    ) {
        // Only the first occurrence is styled; a phrase found at index 5 with length 6 covers 5 to
        // 11, end exclusive, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // span.
        val startIndex = spanStr.indexOf(clickStr)
        // If the phrase is absent, it stays plain and gets no click action.
        if (startIndex == -1) return
        //设置颜色
        spanStr.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
            startIndex,
            startIndex + clickStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //设置点击触发
        spanStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    clickFun.invoke()
                }

                // Left empty so the default link colour and underline are not drawn, leaving the
                // white foreground span as the only styling.
                override fun updateDrawState(ds: TextPaint) {
                }
            },
            startIndex,
            startIndex + clickStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
