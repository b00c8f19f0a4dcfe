/*
 * Shows a wrong-answer dialog whose title embeds a coloured number and whose close and continue
 * actions are locked for 3 seconds. show opens the dialog, letting the base class inflate the
 * layout and bind clicks. It then fills the title and starts the countdown. The video row calls
 * the callback with true without closing. Continue and close call it with false and dismiss once
 * the timer has finished, and onDismiss cancels the timer.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.util.SpanUtils
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.weight.view.MediumBoldTextView
import com.galmefen.encyclopedias.R

class AnswerErrorDialog @JvmOverloads constructor(
    activity: FragmentActivity,
) : BaseAdBannerDialog(activity, umClickKey = "dt_cw_ad", isFourBanner = true) {
    /**
     * Set by show; while it is null, clicks have no effect.
     */
    private var continueFun: ((Boolean) -> Unit)? = null
    private var countDownTimer: CountDownTimer?= null
    /**
     * Format string resolved on first use; show passes nextNumber as its single argument.
     */
    private val ddtxStr:String by lazy { context.resources.getString(R.string.jxddtx)}
    // Becomes true when the countdown ends; until then close and continue are ignored
    private var isNext = false
    override fun getLayoutRes(): Int {
        return R.layout.dialog_answer_error
    }

    private fun startCountDown() {
        isNext = false
        // The label shows whole seconds left, rounded up, so 1500 ms reads "2s".
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<MediumBoldTextView>(R.id.continueTv).text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                isNext = true
                findViewById<MediumBoldTextView>(R.id.continueTv).text = "继续答题"
            }
        }.start()
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.lyVideo).setOnSingleClickListener {
            continueFun?.invoke(true)
        }
        findViewById<MediumBoldTextView>(R.id.continueTv).setOnSingleClickListener {
            if (isNext) {
                continueFun?.invoke(false)
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            if (isNext) {
                continueFun?.invoke(false)
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        countDownTimer?.cancel()
    }

    fun show(nextNumber: Int, continueFun: (Boolean) -> Unit) {
        // Runs first so the views exist before they are looked up below.
        super.show()
        this.continueFun = continueFun
        // The colour span assumes the number starts at offset 4 of this text. It covers as many
        // characters as nextNumber has digits, so 12 colours offsets 4 to 6.
        val titleText =  String.format(ddtxStr,nextNumber)
        findViewById<TextView>(R.id.tvAnswerTitle).text =
            SpanUtils.createColoredString(
                titleText, 4, 4 + nextNumber.toString().length,
                R.color.color_b52
            )
        // Restarting here resets isNext, so each show locks close and continue again.
        startCountDown()
    }
}
