/*
 * Carries the failure as its cause; msg is set after construction and stays null unless assigned.
 */
package com.jallelin.common.ccc.net.exception

/**
 * A failed request as the UI sees it: code is the server code (or one of ExceptionHandler's codes
 * for network/parse failures), msg the text to show, throwable the original cause.
 */
class ApiException(val throwable: Throwable, val code: Int) : Exception(throwable) {
    var msg: String? = null
}
