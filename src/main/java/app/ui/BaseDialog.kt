package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.jallelin.common.R
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.ViewGroup

open class BaseDialog @JvmOverloads constructor(
    context: Context, themeResId: Int = R.style.BaseStyleDialog,
    private val isNoReturn: Boolean = false,
    cancelable: Boolean = true,
    private val showMaxWidth: Boolean = false
) : Dialog(context, themeResId) {

    init {
        setCancelable(cancelable)
    }

    /**
     * isNoReturn = false ：默认、正常状态 返回键有效
     * isNoReturn = true：拦截返回键，必须操作Dialog处理事件
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key listener is attached only when isNoReturn is set. Otherwise Back dismisses the
        // dialog as usual.
        if (isNoReturn) {
            setOnKeyListener(BackKeyBlocker)
        }
    }

    override fun onStart() {
        super.onStart()
        // Applied here, after the subclass has set its content view, so the floating window's
        // default WRAP_CONTENT width does not replace it.
        if (showMaxWidth) {
            window?.run { setLayout(ViewGroup.LayoutParams.MATCH_PARENT, attributes.height) }
        }
    }

    private object BackKeyBlocker : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
            // Returning true consumes both the down and up Back events, so Back never closes the
            // dialog. Every other key passes through.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
