/*
 * Draws CashItemBean options, each in one of three looks: greyed when iscash is 2, highlighted
 * when its adapter position equals selectedPosition, and plain otherwise. The describe field is
 * parsed as HTML into the tip text. selectedPosition is public, nothing in this class changes it,
 * and no refresh is triggered here. A caller that moves the selection must notify the old and new
 * positions so they rebind with the new look.
 */
package com.galmefen.encyclopedias.ui.adapter

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.CashItemBean

class CashWithAdapter : BaseQuickAdapter<CashItemBean, BaseViewHolder>(R.layout.lisitem_cash_with) {

    /**
     * Adapter position of the highlighted option. It starts at 0, so the first row is highlighted
     * until the value changes. It is compared with holder.adapterPosition, which counts any header
     * rows in the adapter.
     */
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: CashItemBean) {
        item?.apply {
            // Html.fromHtml with a flags argument exists from API 24 (N). Older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.setText(R.id.tvTip, Html.fromHtml(describe, Html.FROM_HTML_MODE_LEGACY))
            } else {
                holder.setText(R.id.tvTip, Html.fromHtml(describe))
            }
            holder.setText(R.id.tvMoney, getcash_money)
            // A row with iscash 2 takes the grey look and shows the tvIsLingqu badge even when it
            // sits at selectedPosition, and it never shows the item_selected mark.
            if (iscash == 2) {
                holder.getView<ImageView>(R.id.ivJbi).setImageResource(R.mipmap.ic_cash_item_normal)
                holder.getView<RelativeLayout>(R.id.rl_top)
                    .setBackgroundResource(R.drawable.bg_cash_item_top_gray_normal)
                holder.getView<View>(R.id.view_line).setBackgroundResource(R.drawable.bg_cash_item_line)
                holder.getView<RelativeLayout>(R.id.rl_bottom)
                    .setBackgroundResource(R.drawable.bg_cash_item_bottom_gray_normal)
                holder.getView<TextView>(R.id.tvMoney)
                    .setTextColor(ContextCompat.getColor(context, R.color.color_3a8))
                holder.getView<TextView>(R.id.tvUnit)
                    .setTextColor(ContextCompat.getColor(context, R.color.color_3a8))
                holder.getView<TextView>(R.id.tvTip)
                    .setTextColor(ContextCompat.getColor(context, R.color.color_3a8))
                holder.getView<ImageView>(R.id.tvIsLingqu).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.item_selected).visibility = View.GONE
            } else {
                // Every view set in the grey branch is also set on this path, so a recycled holder
                // never keeps another row's look.
                holder.getView<ImageView>(R.id.tvIsLingqu).visibility = View.GONE
                holder.getView<TextView>(R.id.tvTip)
                    .setTextColor(ContextCompat.getColor(context, R.color.text_sub))
                // Rows away from selectedPosition get the normal backgrounds and a color_b52
                // amount. The row at selectedPosition gets the selected backgrounds, white amount
                // and unit, and the item_selected mark. Both looks use ic_cash_item_checked as the
                // icon.
                if (holder.adapterPosition != selectedPosition) {
                    holder.getView<ImageView>(R.id.ivJbi).setImageResource(R.mipmap.ic_cash_item_checked)
                    holder.getView<RelativeLayout>(R.id.rl_top)
                        .setBackgroundResource(R.drawable.bg_cash_item_top_normal)
                    holder.getView<View>(R.id.view_line)
                        .setBackgroundResource(R.drawable.bg_cash_item_line_normal)
                    holder.getView<RelativeLayout>(R.id.rl_bottom)
                        .setBackgroundResource(R.drawable.bg_cash_item_bottom_normal)
                    holder.getView<TextView>(R.id.tvMoney)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_b52))
                    holder.getView<TextView>(R.id.tvUnit)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_b52))
                    holder.getView<ImageView>(R.id.item_selected).visibility = View.GONE
                } else {
                    holder.getView<ImageView>(R.id.ivJbi).setImageResource(R.mipmap.ic_cash_item_checked)
                    holder.getView<RelativeLayout>(R.id.rl_top)
                        .setBackgroundResource(R.drawable.bg_cash_item_top_selected)
                    holder.getView<View>(R.id.view_line)
                        .setBackgroundResource(R.drawable.bg_cash_item_line_checked)
                    holder.getView<RelativeLayout>(R.id.rl_bottom)
                        .setBackgroundResource(R.drawable.bg_cash_item_bottom_selected)
                    holder.getView<TextView>(R.id.tvMoney)
                        .setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.getView<TextView>(R.id.tvUnit)
                        .setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.getView<ImageView>(R.id.item_selected).visibility = View.VISIBLE
                }
            }

        }
    }
}
