/*
 * Creates Retrofit service proxies on demand and keeps one per class name in a process-wide map.
 * It also adds Observable extensions that run a request through ResponseTransformer into a
 * ResponseObserver. The fuller onCallback shows an optional dialog before subscribing and maps the
 * observer's callbacks onto optional lambdas. It dismisses the dialog at the end and toasts
 * failure messages.
 */
package com.jallelin.common.ccc.net

import com.galmefen.encyclopedias.net.AppApiService
import android.app.Dialog
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.util.ToastUtils
import com.jallelin.common.ccc.net.exception.ApiException
import io.reactivex.Observable

object RepositoryManager: IRepositoryManager {
    private val serviceCache: HashMap<String, Any> = HashMap()

    override fun getApiService(): AppApiService {
        return obtainService(AppApiService::class.java)
    }

    /**
     * A type with no canonical name is never stored, so containsKey stays false for it and each
     * call builds a new proxy.
     */
    override fun <T> obtainService(service: Class<T>): T {
        val canonicalName = service.canonicalName
        return if (!serviceCache.containsKey(canonicalName)) {
            val proxy = RetrofitClient.instance.retrofit.create(service)
            // 匿名类等没有规范名的类型不缓存
            if (canonicalName != null) serviceCache[canonicalName] = proxy!!
            proxy
        }else{
            // The cast is unchecked; the stored proxy was created for the same class name.
            serviceCache[canonicalName] as T
        }
    }
}

fun <T> Observable<T>.onCallback(responseObserver: ResponseObserver<T>) {
    this.compose(ResponseTransformer()).subscribe(responseObserver)
}

fun <T> Observable<T>.onCallback(
    context: Context?,
    loadingDialog: Dialog? = null,
    isShowToast: Boolean = true,
    completeFun: (() -> Unit)? = null,
    failFun: ((ApiException) -> Unit)? = null,
    successFun: ((response: T) -> Unit)? = null
): ResponseObserver<T> {

    // The dialog is shown before subscribing and closed only in onEnd.
    loadingDialog?.show()

    // The observer gets the context only when it is a LifecycleOwner, otherwise null.
    val responseObserver = object : ResponseObserver<T>(context as? LifecycleOwner) {
        override fun onEnd() {
            completeFun?.invoke()
            loadingDialog?.dismiss()

        }

        override fun onFail(e: ApiException) {
            failFun?.invoke(e)
            // The toast comes after failFun and is skipped for a null or empty message.
            if (isShowToast) {
                if (!e.msg.isNullOrEmpty()) {
                    ToastUtils.instance.showToast(e.msg)
                }
            }
        }

        override fun onSuccess(response: T) {
            successFun?.invoke(response)
        }
    }

    this.compose(ResponseTransformer()).subscribe(responseObserver)
    // Returned so the caller keeps a handle on the subscribed observer.
    return responseObserver

}
