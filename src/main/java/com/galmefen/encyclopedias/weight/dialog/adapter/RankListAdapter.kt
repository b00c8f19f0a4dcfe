/*
 * Binds one popularity ranking row: score, avatar, nickname and rank number, with the rank always
 * shown as text and no medal images. tvRankCur is shown only when current is 1, and it is set in
 * both branches so a reused holder does not keep the previous row's marker.
 */
package com.galmefen.encyclopedias.weight.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.UserpopularBean
import app.util.ImageLoader

class RankListAdapter :
    BaseQuickAdapter<UserpopularBean.RankListBean, BaseViewHolder>(R.layout.listitem_rank) {
    override fun convert(holder: BaseViewHolder, item: UserpopularBean.RankListBean) {
        val tvRankP = holder.getView<TextView>(R.id.tvRankP)
        val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
        val tvUserID = holder.getView<TextView>(R.id.tvUserID)
        val tvIntegral = holder.getView<TextView>(R.id.tvIntegral)

        tvIntegral.text = "${item.popular_number}"
        ImageLoader.loadCircleWithFallback(item.avatar, ivAvatar, null, 0)
        tvUserID.text = item.nickname
        // RankDialog removes ranks 1 to 3 before setList when its list has more than three
        // entries, so in that case the rows here start from rank 4.
        tvRankP.text = item.rank.toString()

        if (item.current == 1) {
            holder.getView<TextView>(R.id.tvRankCur).visibility = View.VISIBLE
        } else {
            holder.getView<TextView>(R.id.tvRankCur).visibility = View.GONE
        }
    }

}
