package com.galmefen.encyclopedias

import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.PiggyBankBean
import com.galmefen.encyclopedias.weight.dialog.PiggyBankDialog

class PiggyBankCallback(private val activity: MainActivity, private val showFun: (() -> Unit)?) :(BaseBean<PiggyBankBean>) -> Unit  {
    override fun invoke(bean: BaseBean<PiggyBankBean>) {
        // With null data no dialog opens, so showFun and the refresh never run.
        bean.data?.let {
            PiggyBankDialog(activity, it, {
                showFun?.invoke()
            }, {activity.refreshUserInfo() }).show()
        }
    }
}
