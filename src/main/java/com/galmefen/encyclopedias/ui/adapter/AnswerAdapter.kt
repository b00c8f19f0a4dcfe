/*
 * Shows each AnswerListOptionBean's item text in a listitem_home row and staggers the adapter's
 * item animations by position.
 */
package com.galmefen.encyclopedias.ui.adapter

import android.animation.Animator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.AnswerListOptionBean

/**
 * 答案
 */
class AnswerAdapter : BaseQuickAdapter<AnswerListOptionBean, BaseViewHolder>(R.layout.listitem_home) {

    override fun convert(holder: BaseViewHolder, item: AnswerListOptionBean) {
        holder.setText(R.id.contentTv, item?.item)
    }

    override fun startAnim(anim: Animator, index: Int) {
        // The delay is 100 ms plus 120 ms per index, so index 0 waits 100 ms and index 3 waits 460
        // ms.
        anim.startDelay = (index * 120 + 100).toLong()
        super.startAnim(anim, index)
    }

}
