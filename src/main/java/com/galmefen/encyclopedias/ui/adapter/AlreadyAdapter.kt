/*
 * Binds each CashRecordListBean into a listitem_already row, showing the amount with a leading
 * minus, the formatted creation time, a title chosen by cash_type and a status label styled by
 * status. BaseQuickAdapter calls convert for each bound row, and the adapter keeps no state of its
 * own.
 */
package com.galmefen.encyclopedias.ui.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.CashRecordListBean

import app.common.base.ext.util.TimeUtils

/**
 * Lists cash withdrawal records, one row per CashRecordListBean.
 */
class AlreadyAdapter : BaseQuickAdapter<CashRecordListBean, BaseViewHolder>(R.layout.listitem_already) {
    override fun convert(holder: BaseViewHolder, item: CashRecordListBean) {
        item?.apply {
            val tvStatus = holder.getView<TextView>(R.id.tvStatus)
            // The minus is added as text, so a money of 5.00 shows as "-5.00".
            holder.setText(R.id.tvMoney, "-$money")
            holder.setText(R.id.tvTime, TimeUtils.formatTime(createdtime))
            // The withdrawal type decides the title; the status code decides the label, icon and
            // colour below.
            holder.setText(
                R.id.tvTitle, when (cash_type) {
                    // A cash_type outside 0 to 2 falls to else and leaves the title empty.
                    0 -> "抽奖提现"
                    1 -> "打卡提现"
                    2 -> "普通提现"
                    else -> ""
                }
            )
            // Any status other than 0, 1 or 2 sets nothing here, so a recycled tvStatus keeps the
            // text, icon and colour of the row it last showed.
            when (status) {
                0 -> {
                    tvStatus.text = "审核中"
                    // The icon goes on the start edge at the drawable's own size, which is the
                    // left in left-to-right layouts and the right in right-to-left ones. The three
                    // zeros leave top, end and bottom empty.
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_with_shz,0,0,0)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_bae))
                }
                1 -> {
                    tvStatus.text = "提现成功"
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_with_cg,0,0,0)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_051))
                }
                2 -> {
                    tvStatus.text = "提现失败"
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_with_sb,0,0,0)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_a57))
                }
            }
        }
    }
}
