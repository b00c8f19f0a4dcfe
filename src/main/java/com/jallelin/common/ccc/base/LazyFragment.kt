/*
 * Fragment that delays its first data load until it is added, resumed and visible, whether
 * visibility comes from show/hide or from setUserVisibleHint as in a pager. lazyLoad runs once per
 * view lifecycle. After that, each visibility change, pause and resume is reported through
 * onVisibleChanged. onDestroyView resets all flags so a recreated view loads again.
 */
package com.jallelin.common.ccc.base

import android.view.View
import androidx.fragment.app.Fragment

open class LazyFragment : Fragment() {

    private var loaded = false // 是否加载
    private var visible = false // 是否可见
    private var resumed = false // 是否执行过onResume
    private var hintSet = false // 是否调用过setUserVisibleHint

    open fun lazyLoad() {

    }

    open fun onVisibleChanged(isVisibleToUser: Boolean, isOnResume: Boolean) {

    }

    /**
     * 【Fragment是否可见】
     */
    fun isVisibleToUser(): Boolean {
        return visible
    }

    /**
     * 尝试进行懒加载
     */
    private fun lazyLoadIfReady() {
        // All four conditions are needed; e.g. a pager page whose hint is false stays unloaded
        // through onResume and loads on the later setUserVisibleHint(true).
        if (isAdded && !loaded && visible && resumed) {
            lazyLoad()
            onVisibleChanged(visible, false)
            loaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
        visible = false
        hintSet = false
        resumed = false

        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        if (loaded) {
            onVisibleChanged(visible, false)
        }
        lazyLoadIfReady()
    }

    override fun onPause() {
        super.onPause()
        if (loaded) {
            // Pause reports invisible without changing the visible flag, so onResume can report
            // the page visible again.
            onVisibleChanged(false, false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (loaded && visible) {
            onVisibleChanged(visible, true)
        }
        resumed = true
        // Without a hint, visibility falls back to the hidden state, but an explicit hint is kept.
        if (!hintSet) {
            visible = !isHidden
        }
        lazyLoadIfReady()
    }

    /**
     * @see Fragment.setUserVisibleHint
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visible = isVisibleToUser
        hintSet = true
        if (loaded) {
            onVisibleChanged(isVisibleToUser, false)
        }
        lazyLoadIfReady()
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        if (!viewCache!!.containsKey(id) || viewCache!![id] == null) {
            val findViewById = view?.findViewById<View>(id)
            if (findViewById != null) {
                viewCache!![id] = findViewById
            }else
                return null
        }
        return viewCache!![id]
    }
}
