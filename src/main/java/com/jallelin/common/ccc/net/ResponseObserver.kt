/*
 * Adapts an RxJava Observer to the IResponseObserver callbacks and ties its subscription to an
 * optional LifecycleOwner. onSubscribe stores the Disposable and registers this object with the
 * owner's lifecycle. Each onNext calls onSuccess and then onEnd, while onError maps server and API
 * failures to onFail and then calls onEnd. On ON_DESTROY it unregisters and disposes the
 * subscription, so no callback arrives after the owner is destroyed.
 */
package com.jallelin.common.ccc.net

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.util.LogUtil
import com.jallelin.common.ccc.net.exception.ApiException
import com.jallelin.common.ccc.net.exception.ServerException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ResponseObserver<T>(private val owner: LifecycleOwner?) : Observer<T>, IResponseObserver<T>,
    LifecycleObserver {
    private var disposable: Disposable? = null

    /**
     * An error of any other type skips onFail and only reaches onEnd.
     */
    override fun onError(e: Throwable) {
        if (e is ServerException) {
            LogUtil.instance.log("服务器返回" + e.response.code + "错误:", e.response.msg.toString())
            RetrofitClient.onServerExceptionListener?.onServerExc(e.response)
            // The server's code and message are copied onto an ApiException, so onFail receives
            // one error type from both branches.
            val apiException = ApiException(e, e.response.code)
            apiException.msg = e.response.msg
            onFail(apiException)
        } else if (e is ApiException) {
            LogUtil.instance.log("result error:", "${e.msg} (${e.throwable})")
            onFail(e)
        }
        onEnd()
    }

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        try {
            owner?.lifecycle?.addObserver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNext(t: T & Any) {
        onSuccess(t)
        onEnd()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        try {
            owner?.lifecycle?.removeObserver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        disposable?.dispose()
        disposable = null
    }
}
