/*
 * Login request data; every field except getNewRedpackage is nullable.
 */
package com.galmefen.encyclopedias.net.body

import androidx.annotation.Keep

@Keep
data class LoginBody(
    val unionid: String?,
    val gender: String?,
    val city: String?,
    val openid: String?,
    val province: String?,
    val avatar: String?,
    val name: String?,
    val uniqe_id: String?,
    val imei: String?, val getNewRedpackage: Int, val pid: String?
)
