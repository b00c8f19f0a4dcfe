/*
 * Shows a full-screen, centred dialog for a red-envelope reward. The bean's rank list goes into a
 * vertical RecyclerView, its higher_prop into a percentage label and its redCoupons into an
 * animated counter. The ranking label opens PopularityActivity. Any dismissal, including the close
 * button, runs the optional callback.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.BubblesRedRewardBean
import com.galmefen.encyclopedias.ui.activity.PopularityActivity
import com.galmefen.encyclopedias.weight.view.NumChangeTextView
import com.galmefen.encyclopedias.weight.dialog.adapter.AcceptAdapter
import com.galmefen.encyclopedias.weight.view.RecycleViewDivider
import app.ui.BaseDialog
import app.view.click.setOnSingleClickListener

/**
 * 类描述:红包领取弹框
 */
class AcceptDialog @JvmOverloads constructor(
    private val activity: FragmentActivity,
    private val bean:BubblesRedRewardBean.RedRankList?,
    private val callbackFun: (() -> Unit)? = null
) : BaseDialog(activity, R.style.GitStyleDialog, true) {


    private val adapter: AcceptAdapter by lazy {
        AcceptAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_accept)
        window?.attributes?.run {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }
        // Opens the popularity page while leaving this dialog open.
        findViewById<TextView>(R.id.tvRank).setOnSingleClickListener {
            context.startActivity(Intent(context,PopularityActivity::class.java))
        }
        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            dismiss()
        }

        // Registered here so the callback runs however the dialog closes, not only through the
        // close button.
        setOnDismissListener {
            callbackFun?.invoke()
        }
        initAdapter()
    }

    override fun show() {
        super.show()
        findViewById<NumChangeTextView>(R.id.tvRedCoupon).text = ""


    }

    private fun initAdapter() {

        adapter.setList(bean?.rankList)
        // The label shows higher_prop with a percent sign appended, so a value of 30 displays as
        // 30%.
        findViewById<NumChangeTextView>(R.id.tvHigher_prop).text = "${bean?.higher_prop}%"
        // A null bean or redCoupons leaves the coupon count empty.
        bean?.redCoupons?.let {
            // The format prints the count with no decimal places, so 12 shows as 12.
            findViewById<NumChangeTextView>(R.id.tvRedCoupon).showNumberWithAnimation(it, "%1$01.0f")
        }

        // Draws a divider between rows in the divide_gray_color resource.
        val divider = RecycleViewDivider(
            context, LinearLayoutManager.HORIZONTAL,
            1, ContextCompat.getColor(context, R.color.divide_gray_color)
        )

        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)
        // Rows stack top to bottom, not reversed.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
