package com.jallelin.common.ccc.net

import app.NotProguard

/**
 * 当接口返回的是 Json 对象 {}包裹的对象 时使用此基类
 */
@NotProguard
data class BaseBean<out DATA>(
    val code: Int = 0,
    val data: DATA? = null,
    val msg: String? = null,
    val expand: ExpandBean? = null,
)
