/*
 * Process-wide holder for a nullable ad configuration and eleven constant ad slot id strings.
 */
package app.ad

import com.galmefen.encyclopedias.net.bean.AdConfigBean

object AdConfigHolder {
    /**
     * Stays null until set; while null, every AdManager enabled check returns false.
     */
    var adConfig: AdConfigBean? = null
    const val adSlot1 = "752"
    const val adSlot2 = "800"
    const val adSlot3 = "760"
    const val adSlot4 = "757"
    const val  adSlot5 = "764"
    const val adSlot6 = "754"
    const val adSlot7 = "758"
    const val adSlot8 = "763"
    const val adSlot9 = "759"
    const val adSlot10 = "762"
    const val adSlot11 = "766"

}
