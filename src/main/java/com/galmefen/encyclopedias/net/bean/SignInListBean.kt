package com.galmefen.encyclopedias.net.bean

/**
 * One sign-in day; only isSign is var, so it can change in place.
 */
class SignInListBean(
    val day_number:Int,
    val id:String,
    var isSign:Int,
    val reward_number:String,
    val  title:String
)
