/*
 * A consent dialog that turns two titles inside the layout's text into links opening web pages,
 * leaving closing to its two buttons. Links are set on a plain copy of the text, so any spans the
 * layout gave it are dropped.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.BaseDialog
import app.view.click.setOnSingleClickListener
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.WebActivity
import com.galmefen.encyclopedias.weight.MyLinkMovementMethod

/**
 * @description: 弹框-用户协议与隐私政策（首次使用未登录时弹出）
 * 同意：先执行 agreeFun 再关闭弹框；不同意：关闭弹框并退出当前页面。返回键和点击外部不能关闭。
 */
class UserReadDialog(
    private val activity: FragmentActivity,
    private val agreeFun: () -> Unit
) : BaseDialog(activity, cancelable = false, showMaxWidth = true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_read)
        // 0.7 dims what lies behind the dialog to 70 percent.
        window?.attributes?.dimAmount = 0.7f

        val contentTv = findViewById<TextView>(R.id.contentTv)
        val spanStr = SpannableString(contentTv.text.toString())
        setClickSpan(spanStr, "《用户协议》") {
            activity.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("title", "用户协议")
                putExtra("url", "http://static.docs-host.example/app/user_agreement.html")
            })
        }
        setClickSpan(spanStr, "《隐私政策》") {
            activity.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("title", "隐私协议")
                putExtra("url", "http://static.docs-host.example/app/privacy_agreement.html")
            })
        }
        contentTv.text = spanStr
        // A transparent highlight hides the selection color LinkMovementMethod paints over a
        // pressed link.
        contentTv.highlightColor = Color.TRANSPARENT
        // Taps off the two titles go to the parent, so only the titles open pages.
        contentTv.movementMethod = MyLinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.agreeTv).setOnSingleClickListener {
            agreeFun.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.disagreeTv).setOnSingleClickListener {
            dismiss()
            // Refusing ends only this activity; agreeFun never runs on this path.
            activity.finish()
        }
    }

    /**
     * clickStr 在文字中出现时，把它设为可点击的链接
     */
    private fun setClickSpan(spanStr: SpannableString, clickStr: String, clickFun: () -> Unit) {
        // Only the first occurrence becomes a link; a title missing from the text stays plain,
        // with no error.
        val startIndex = spanStr.indexOf(clickStr)
        if (startIndex == -1) return
        spanStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    clickFun.invoke()
                }
            },
            startIndex,
            startIndex + clickStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
