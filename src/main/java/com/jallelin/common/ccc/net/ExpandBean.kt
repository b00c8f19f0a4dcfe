/*
 * Optional expand fields of a response, each defaulting to null.
 */
package com.jallelin.common.ccc.net

import app.NotProguard

@NotProguard
data class ExpandBean(
    val exitDevice: Int? = null,
    val exitDeviceTime: String? = null,
    val loginDevice: String? = null,
)
