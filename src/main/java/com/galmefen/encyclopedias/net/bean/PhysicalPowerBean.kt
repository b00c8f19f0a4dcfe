/*
 * Data class wrapping one Int value, compared by that value.
 */
package com.galmefen.encyclopedias.net.bean

data class PhysicalPowerBean(
    val hp:Int
)
