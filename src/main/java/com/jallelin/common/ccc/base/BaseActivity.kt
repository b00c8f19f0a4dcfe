/*
 * Base screen that inflates the subclass layout and styles the status bar through ImmersionBar,
 * then runs initView and then initData. Each time it resumes, the activity is recorded weakly in
 * BaseApplication.currentActivity. A touch down outside the focused EditText closes the soft
 * keyboard before the touch is passed on. findCachedView memoizes findViewById results per id in a
 * lazily created map that clearViewCache empties.
 */
package com.jallelin.common.ccc.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.ui.LoadingDialog
import com.gyf.immersionbar.ImmersionBar
import java.lang.ref.WeakReference

abstract class BaseActivity : AppCompatActivity() {


    val helper: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * the dialog
     */
    var dialog: Dialog? = null

    /**
     * layout resource used as the content view; setup is skipped when it is 0
     */
    abstract fun getLayoutId(): Int

    /**
     * the initial method of data
     */
    abstract fun initData()

    /**
     * this method is called in [.onCreate],followed by [.initData]
     */
    abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips the whole setup, including initView and initData, so the subclass
        // must then do its own.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
            val immersionBar = ImmersionBar.with(this)
            immersionBar.statusBarDarkFont(true)
            immersionBar.keyboardEnable(true)
            immersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            // The subclass hook runs after the defaults (dark status-bar font, keyboard pan mode)
            // and before init(), so it can override any of them.
            configImmersionBar(immersionBar)
            immersionBar.init()

            initView(savedInstanceState)
            initData()
        }
    }

    open fun configImmersionBar(bar: ImmersionBar){

    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Called on each resume, so currentActivity ends up pointing at the most recently resumed
        // activity; the weak reference does not keep a destroyed one alive.
        registerCurrentActivity()
    }

    private fun registerCurrentActivity() {
        BaseApplication.currentActivity = WeakReference(this)
    }

    private fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun isTouchOutside(
        v: View?,
        event: MotionEvent
    ): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // Edges count as outside because the bounds test is strict; e.g. an EditText at (100,
            // 200) sized 300x50 keeps the keyboard for a tap at (150, 220) but not for one at (50,
            // 220).
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isTouchOutside(v, ev)) {
                // isTouchOutside returns true only for a non-null EditText, so v is non-null here;
                // the event is still dispatched below either way.
                hideKeyboard(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        // A stored null is looked up again, so a lookup done before the view exists does not
        // stick.
        if (!viewCache!!.containsKey(id)  || viewCache!![id] == null) {
            viewCache!![id] = findViewById(id)
        }
        return viewCache!![id]
    }
}
