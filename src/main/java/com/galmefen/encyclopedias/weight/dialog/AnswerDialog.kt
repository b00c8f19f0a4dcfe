/*
 * Shows a reward dialog after a correct answer, with an amount and a 3-second lock on closing.
 * show opens the dialog through the base class, which inflates the layout and binds the clicks via
 * initView. It then stores the callback and amount and starts the timer. The video row reports
 * true with the amount at any time and leaves the dialog open. Close and continue report false and
 * dismiss, but only once the countdown ends; dismissal cancels the timer.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.weight.view.MediumBoldTextView
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.weight.view.MagicTextView

class AnswerDialog @JvmOverloads constructor(
    activity: FragmentActivity,
) : BaseAdBannerDialog(activity, umClickKey = "dt_zq_ad", isFourBanner = true) {
    /**
     * Set by show; the first argument is true for the video row and false for close or continue.
     * While it is null, clicks do nothing.
     */
    private var continueFun: ((Boolean, String?) -> Unit)? = null
    private var countDownTimer: CountDownTimer? = null
    private var redCoupon: String? = null
    // Becomes true when the countdown ends; until then close and continue are ignored
    private var isNext = false

    override fun getLayoutRes(): Int {
        return R.layout.dialog_answer
    }

    private fun startCountDown() {
        isNext = false
        // Ticks once per second over 3 s. The label shows whole seconds left, rounded up, so 2400
        // ms reads "3s".
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<MediumBoldTextView>(R.id.continueTv).text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                isNext = true
                findViewById<MediumBoldTextView>(R.id.continueTv).text = "领取，继续答题"
            }
        }.start()
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.lyVideo).setOnSingleClickListener {
            // Not gated by isNext and does not dismiss, so it can run more than once while the
            // dialog stays open.
            continueFun?.invoke(true, redCoupon)
        }
        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            if (isNext) {
                continueFun?.invoke(false, redCoupon)
                dismiss()
            }
        }
        findViewById<MediumBoldTextView>(R.id.continueTv).setOnSingleClickListener {
            if (isNext) {
                continueFun?.invoke(false, redCoupon)
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        // Stops pending ticks so they do not write to the label after the dialog has closed.
        countDownTimer?.cancel()
    }

    fun show(money: String?, continueFun: (Boolean, String?) -> Unit) {
        // Must come before the findViewById call below, so that onCreate has inflated the views.
        super.show()
        this.continueFun = continueFun
        this.redCoupon = money
        findViewById<MagicTextView>(R.id.moneyTv).text = money
        // Each show restarts the timer and resets isNext, so a reused dialog locks for another 3
        // s.
        startCountDown()
    }
}
