/*
 * Supplies a new AnswerAdapter on each call, as a no-argument function object.
 */
package com.galmefen.encyclopedias

import com.galmefen.encyclopedias.ui.adapter.AnswerAdapter

object AnswerAdapterFactory : () -> AnswerAdapter {
    override fun invoke(): AnswerAdapter {
        return AnswerAdapter()
    }

}
