/*
 * Adapter for SignInListBean rows in listitem_sign. convert writes the bean's title into tvSignDay
 * and leaves the rest of the layout as inflated.
 */
package com.galmefen.encyclopedias.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.SignInListBean

/**
 * 签到
 */
class SignAdapter : BaseQuickAdapter<SignInListBean, BaseViewHolder>(R.layout.listitem_sign) {

    /**
     * Binds only the day title.
     */
    override fun convert(holder: BaseViewHolder, item: SignInListBean) {
        holder.setText(R.id.tvSignDay, item?.title)
    }

}
