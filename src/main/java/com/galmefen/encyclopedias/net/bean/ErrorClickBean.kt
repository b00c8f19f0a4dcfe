/*
 * Each isShow read yields true, then false for a random count in [snum, enum) before true again.
 */
package com.galmefen.encyclopedias.net.bean

import kotlin.random.Random

/**
 *    desc   : 误触开关
 */
data class ErrorClickBean(
    val snum: Int,
    val enum: Int
) {
    private var randomNum = 0
    private var showNum = 0

    val isShow: Boolean
        get() {
            // Equal bounds always show, avoiding Random's empty range.
            if (snum == enum) return true
            return if (showNum >= randomNum) {
                showNum = 0
                randomNum = Random.nextInt(snum, enum)
                true
            } else {
                showNum++
                false
            }
        }
}
