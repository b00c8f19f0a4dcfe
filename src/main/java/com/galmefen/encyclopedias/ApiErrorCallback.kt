/*
 * Ignores the exception's contents and only runs the optional showFun, if one was given.
 */
package com.galmefen.encyclopedias

import com.jallelin.common.ccc.net.exception.ApiException

class ApiErrorCallback(private val showFun: (() -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        showFun?.invoke()
    }
}
