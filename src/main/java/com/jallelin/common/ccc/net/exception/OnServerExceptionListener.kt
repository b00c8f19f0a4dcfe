/*
 * Receives the whole response bean, so a listener can read its code and message itself.
 */
package com.jallelin.common.ccc.net.exception

import com.jallelin.common.ccc.net.BaseBean

/**
 * Told about every response whose code is not 200, before the caller's failFun.
 */
interface OnServerExceptionListener {
    fun onServerExc(response: BaseBean<*>)
}
