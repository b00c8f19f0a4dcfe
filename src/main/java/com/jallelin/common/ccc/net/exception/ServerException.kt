package com.jallelin.common.ccc.net.exception

import com.jallelin.common.ccc.net.BaseBean

/**
 * Thrown by ResponseTransformer when the server answered with a code other than 200.
 */
class ServerException(val response: BaseBean<*>) : RuntimeException(response.msg)
