/*
 * Ad switch settings; when open_ad is 0, init turns off every other switch.
 */
package com.galmefen.encyclopedias.net.bean

data class AdBean(
    var firstchapin: Int,
    var hot_start: Int,
    var intervaljili: Int,
    var open_ad: Int,
    var open_kaipin: Int,
    var open_banner: Int,
    var open_infoflow: Int,
    var open_jili: Int
) {
    init {
        if (open_ad == 0) {
            //广告总开关关闭时 关闭所有广告
            firstchapin = 0
            // hot_start is set to -1 instead of 0, unlike the other fields.
            hot_start = -1
            intervaljili = 0
            open_kaipin = 0
            open_banner = 0
            open_infoflow = 0
            open_jili = 0
        }
    }
}
