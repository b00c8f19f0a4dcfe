package com.jallelin.common.ccc.net

import com.jallelin.common.ccc.net.exception.ExceptionHandler
import com.jallelin.common.ccc.net.exception.ServerException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ResponseTransformer<Stream> : ObservableTransformer<Stream, Stream> {
    override fun apply(upstream: Observable<Stream>): ObservableSource<Stream> {
        // A BaseBean whose code is not 200 is turned into a ServerException
        return upstream.map { t ->
            if (t is BaseBean<*>) {
                // Only BaseBean results are checked. Other types pass through unchanged.
                if (t.code != 200) {
                    throw ServerException(t)
                }
            }
            t
        }.retry(1) { throwable ->
            ExceptionHandler.isRetry(throwable)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Function {
            // The observer receives only errors that handleException has converted, on the main
            // thread.
            return@Function Observable.error<Stream>(ExceptionHandler.handleException(it))
        })
    }
}
