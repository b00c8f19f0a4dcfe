package com.galmefen.encyclopedias

import com.jallelin.common.ccc.net.BaseBean
import com.jallelin.common.ccc.net.exception.OnServerExceptionListener

/**
 * Server exception listener that ignores every response.
 */
class NoOpServerExceptionListener : OnServerExceptionListener {
    /**
     * Every server error response reaches this listener and gets no handling.
     */
    override fun onServerExc(response: BaseBean<*>) {
        // Intentionally empty: no-op implementation
    }
}
