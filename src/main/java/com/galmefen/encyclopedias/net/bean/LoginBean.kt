/*
 * Wraps a nullable UserInfo, so callers must null-check it before use.
 */
package com.galmefen.encyclopedias.net.bean

data class LoginBean (
     val userInfo:UserInfo?
)
