/*
 * Binds one row for each reward ranking entry: avatar, nickname, red coupon count and a marker on
 * the viewer's own row. Ranks 1 to 3 show a medal image in place of the rank number, and every
 * other rank shows the number as text.
 */
package com.galmefen.encyclopedias.weight.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.BubblesRedRewardBean
import app.util.ImageLoader

class AcceptAdapter :
    BaseQuickAdapter<BubblesRedRewardBean.RedRankList.RankListBean, BaseViewHolder>(R.layout.listitem_accept) {
    override fun convert(
        holder: BaseViewHolder,
        item: BubblesRedRewardBean.RedRankList.RankListBean
    ) {
        val tvRankP = holder.getView<TextView>(R.id.tvRankP)
        val ivRankP = holder.getView<ImageView>(R.id.ivRankP)
        val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
        val tvUserID = holder.getView<TextView>(R.id.tvUserID)
        val tvRankCur = holder.getView<TextView>(R.id.tvRankCur)
        val tvIntegral = holder.getView<TextView>(R.id.tvIntegral)
        tvRankCur.visibility = View.GONE

        tvRankP.text = item.rank.toString()
        ImageLoader.loadCircleWithFallback(item.avatar, ivAvatar, null, 0)
        tvUserID.text = item.nickname

        // Both branches set visibility because BaseQuickAdapter reuses holders, and a reused row
        // would otherwise keep the marker of an earlier item.
        if (item.current == 1) {
            tvRankCur.visibility = View.VISIBLE
        } else {
            tvRankCur.visibility = View.GONE
        }

        tvIntegral.text = "${item.redCoupons}红包券"

        // Each branch sets both rank views, so a reused row that switches between a medal rank and
        // a numeric rank never shows both views or neither.
        when(item.rank){
            1 ->{
                ivRankP.setImageResource(R.mipmap.ic_accept_one)
                ivRankP.visibility = View.VISIBLE
                tvRankP.visibility = View.GONE
            }
            2 ->{
                ivRankP.setImageResource(R.mipmap.ic_accept_two)
                ivRankP.visibility = View.VISIBLE
                tvRankP.visibility = View.GONE
            }
            3 ->{
                ivRankP.setImageResource(R.mipmap.ic_accept_three)
                ivRankP.visibility = View.VISIBLE
                tvRankP.visibility = View.GONE
            }
            else ->{
                // INVISIBLE rather than GONE keeps the space the medal image takes, so numeric
                // rows keep the same layout as medal rows.
                ivRankP.visibility = View.INVISIBLE
                tvRankP.visibility = View.VISIBLE
            }
        }
    }
}
