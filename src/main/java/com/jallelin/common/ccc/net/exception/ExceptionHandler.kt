/*
 * Turns any error from a request into one the caller can show. handleException maps known types to
 * an ApiException with a code and a Chinese message, and isRetry tells whether trying again could
 * help.
 */
package com.jallelin.common.ccc.net.exception

import com.alibaba.fastjson.JSONException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

object ExceptionHandler {
    /**
     * Codes from 1000 up sit above every HTTP status, so they never clash with the codes taken
     * from HTTP errors.
     */
    const val UNKNOWN_ERROR = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val TIMEOUT_ERROR = 1003

    /**
     * Only I/O failures (timeouts, refused or lost connections) are worth one more try; a server
     * answer, an HTTP error status or a parse error would come back the same.
     */
    fun isRetry(throwable: Throwable): Boolean = throwable is IOException

    /**
     * ServerException and ApiException pass through; every other error becomes an ApiException
     * with a message the UI can show.
     */
    fun handleException(throwable: Throwable): Throwable {
        if (throwable is ServerException || throwable is ApiException) return throwable
        // Order matters here: SocketTimeoutException, ConnectException and UnknownHostException
        // are all IOExceptions and must match before the general IOException branch. An HTTP 404,
        // for example, becomes code 404 with 网络错误(404).
        return when (throwable) {
            is HttpException -> ApiException(throwable, throwable.code()).apply { msg = "网络错误(${throwable.code()})" }
            is JSONException -> ApiException(throwable, PARSE_ERROR).apply { msg = "数据解析错误" }
            is SocketTimeoutException -> ApiException(throwable, TIMEOUT_ERROR).apply { msg = "网络连接超时，请稍后重试" }
            is ConnectException, is UnknownHostException -> ApiException(throwable, NETWORK_ERROR).apply { msg = "网络连接失败，请检查网络" }
            is IOException -> ApiException(throwable, NETWORK_ERROR).apply { msg = "网络异常，请稍后重试" }
            else -> ApiException(throwable, UNKNOWN_ERROR).apply { msg = "未知错误" }
        }
    }
}
