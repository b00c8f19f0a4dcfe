package com.jallelin.common.ccc.net

import android.app.Dialog
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.util.ToastUtils
import com.jallelin.common.ccc.net.exception.ApiException
import io.reactivex.Observable

fun <T> Observable<T>.onCallback(responseObserver: ResponseObserver<T>) {
    this.compose(ResponseTransformer()).subscribe(responseObserver)
}

/**
 * Shows the dialog before subscribing; onEnd dismisses it after a success or an error.
 * Auto-dispose on ON_DESTROY happens only when the context is a LifecycleOwner.
 */
fun <T> Observable<T>.onCallback(
    context: Context?,
    loadingDialog: Dialog? = null,
    isShowToast: Boolean = true,
    completeFun: (() -> Unit)? = null,
    failFun: ((ApiException) -> Unit)? = null,
    successFun: ((response: T) -> Unit)? = null
): ResponseObserver<T> {

    loadingDialog?.show()

    val responseObserver = object : ResponseObserver<T>(context as? LifecycleOwner?) {
        override fun onEnd() {
            // completeFun runs before the dialog is dismissed.
            completeFun?.invoke()
            loadingDialog?.dismiss()

        }

        override fun onFail(e: ApiException) {
            failFun?.invoke(e)
            if (isShowToast) {
                // A failure with a null or empty message shows no toast.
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
    return responseObserver

}
