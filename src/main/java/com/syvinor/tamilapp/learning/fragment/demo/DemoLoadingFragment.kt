/*
 * Base for demo fragments: holds the host Callback and gives empty defaults for refresh, zoom,
 * network and outside-click hooks that subclasses override.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import com.syvinor.tamilapp.fragment.BaseFragment

open class DemoLoadingFragment : BaseFragment() {

    var callback: Callback? = null

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the host is no longer referenced.
        this.callback = null
    }

    open fun refresh(`object`: Any?) {}

    open fun zoomIn() {}

    open fun onNetworkChanged(isNetworkConnected: Boolean) {

    }

    open fun onClickedFromOutside() {

    }

    interface Callback {
        fun onDemoPlayBtnClicked(playObject: Any?, stopAlso: Boolean)
    }
}
