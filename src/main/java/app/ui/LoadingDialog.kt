/*
 * Shows a fixed-size loading dialog. When outside touches cannot dismiss it, the base dialog is
 * also told to block the back key, so the caller has to dismiss it.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import com.jallelin.common.R
import app.util.DensityUtils

class LoadingDialog @JvmOverloads constructor(
    context: Context,
    private val canceledOnTouchOutside:Boolean = false
) : BaseDialog(context, isNoReturn = !canceledOnTouchOutside) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // The size is set after setContentView, giving a 100dp by 100dp window.
        window?.attributes?.let { wl ->
            wl.width = DensityUtils.dpToPx(100f)
            wl.height = DensityUtils.dpToPx(100f)
        }
        setCanceledOnTouchOutside(canceledOnTouchOutside)//是否可以通过外部触摸关闭对话框
    }
}
