package com.jallelin.common.ccc.net

import app.NotProguard

/**
 * 当接口返回的是 Json 数组 []包裹的对象 时使用此基类
 */
@NotProguard
data class BaseListBean<DATA>(
    val code: Int = 0,
    val data: ArrayList<DATA>? = null,
    val msg: String? = null,
    val expand: ExpandBean? = null,
)
