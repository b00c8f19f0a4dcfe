/*
 * Saves the returned ad configuration in AdConfigHolder for app-wide reading, then calls
 * AdManager.markOpenAdShown after each response.
 */
package com.galmefen.encyclopedias

import app.ad.AdConfigHolder
import app.ad.AdManager
import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.AdConfigBean

object AdConfigCallback : (BaseBean<AdConfigBean>) -> Unit {
    override fun invoke(response: BaseBean<AdConfigBean>) {
        AdConfigHolder.adConfig = response.data
        AdManager.markOpenAdShown()
    }
}
