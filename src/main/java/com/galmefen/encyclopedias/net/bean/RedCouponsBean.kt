/*
 * Carries two nullable strings; being a plain class, equality is by identity.
 */
package com.galmefen.encyclopedias.net.bean

class RedCouponsBean(
    val redCoupons:String?,
    val piggyBank:String?
)
