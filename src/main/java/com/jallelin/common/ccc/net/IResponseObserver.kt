/*
 * Receives one request's outcome; onEnd has an empty default, so overriding it is optional.
 */
package com.jallelin.common.ccc.net

import com.jallelin.common.ccc.net.exception.ApiException

interface IResponseObserver<T> {
    fun onSuccess(response: T)

    fun onFail(e: ApiException)

    fun onEnd() {}
}
