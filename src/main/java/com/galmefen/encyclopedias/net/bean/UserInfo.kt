/*
 * Holds a user's fixed id with an avatar and nickname that can change.
 */
package com.galmefen.encyclopedias.net.bean

data class UserInfo(
    var avatar: String,
    val id: String,
    var nickname: String
)
