/*
 * Builds a settings dialog whose rows open agreement pages, log the user out or close the account.
 * onCreate attaches a single-click listener to each view. For the two account rows, tapping first
 * shows a TipsDialog, and only its right-button callback calls loginCancelApi or loginOutApi. Both
 * methods send LoginManager.userId through apiService and pass onCallback a block that shows a
 * toast, calls LoginManager.logout and dismisses this dialog, so local logout waits for that block
 * rather than happening at tap time.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ad.LoginManager
import app.ui.BaseDialog
import app.ui.LoadingDialog
import app.util.ToastUtils
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.WebActivity
import com.galmefen.encyclopedias.net.apiService

/**
 * The FragmentActivity is kept separately from the dialog's context because the agreement pages
 * are started through activity.startActivity.
 */
class SettingDialog(
    private val activity: FragmentActivity
) : BaseDialog(activity) {

    /**
     * Lazy, so it is built on first use; both API methods pass this same instance to onCallback.
     */
    val loadingDialog by lazy {
        LoadingDialog(context)
    }

    //注销（关闭）用户账号
    private fun loginCancelApi() {
        apiService()
            .loginCancelApi(LoginManager.userId).onCallback(context, loadingDialog) {
                ToastUtils.instance.showToast("注销账号成功")
                LoginManager.logout()
                dismiss()
            }
    }

    //退出登录
    private fun loginOutApi() {
        apiService()
            .loginOutApi(LoginManager.userId).onCallback(context, loadingDialog) {
                ToastUtils.instance.showToast("退出登录成功")
                LoginManager.logout()
                dismiss()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting)

        // Dims the screen behind the dialog to 0.7 on the 0 to 1 scale; the ?. calls skip this
        // when the window is null.
        window?.attributes?.dimAmount = 0.7f

        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvUserAgreement).setOnSingleClickListener {
            // Starts WebActivity with "title" and "url" extras without dismissing this dialog.
            activity.startActivity(
                Intent(context, WebActivity::class.java).apply {
                    putExtra("title", "用户协议")
                    putExtra("url", "http://static.docs-host.example/app/user_agreement.html")
                }
            )
        }

        findViewById<TextView>(R.id.tvPrivacyAgreement).setOnSingleClickListener {
            activity.startActivity(
                Intent(context, WebActivity::class.java).apply {
                    putExtra("title", "隐私协议")
                    putExtra("url", "http://static.docs-host.example/app/privacy_agreement.html")
                }
            )
        }

        findViewById<TextView>(R.id.tvClear).setOnSingleClickListener {
            ToastUtils.instance.showToast("清理成功")
        }

        findViewById<TextView>(R.id.tvCancellation).setOnSingleClickListener {
            // The request to close the account is sent only from the `rightClickFun` callback of the
            // confirmation prompt.
            TipsDialog(context,"注销后将无法继续使用，\n确认注销吗？", rightClickFun = {
                loginCancelApi()
            }).show()
        }

        findViewById<TextView>(R.id.tvLoginOut).setOnSingleClickListener {
            // The logout request is sent only if the prompt's right button is pressed.
            TipsDialog(context, "确认退出当前登录？", rightClickFun = {
                loginOutApi()
            }).show()
        }
    }

}
