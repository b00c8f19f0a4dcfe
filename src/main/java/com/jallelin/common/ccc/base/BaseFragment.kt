/*
 * Fragment base that inflates layoutId without attaching it to the container, then in
 * onViewCreated runs initData before initView, the reverse of BaseActivity's order. It replaces
 * LazyFragment's view cache with its own, which is cleared when the view is destroyed.
 */
package com.jallelin.common.ccc.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.LoadingDialog

abstract class BaseFragment : LazyFragment() {

    val helper: LoadingDialog by lazy {
        // requireContext throws if this is first accessed while the fragment is not attached.
        LoadingDialog(requireContext())
    }

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    abstract fun initData()

    open fun initView() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            initData()
            initView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        if (!viewCache!!.containsKey(id)  || viewCache!![id] == null) {
            val findViewById = view?.findViewById<View>(id)
            // When the fragment has no view or the id is absent, null is returned without caching,
            // so a later call looks it up again.
            if (findViewById != null) {
                viewCache!![id] = findViewById
            }else
                return null
        }
        return viewCache!![id]
    }
}
