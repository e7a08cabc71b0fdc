/*
 * Shows the available learning packs in a three-column grid whose item clicks go to the host
 * activity. onAttach takes the host as ItemClickListener<LearnPackObj>, and init, run from
 * onActivityCreated, builds the grid and adapter with that callback and starts loading through
 * LearningPackViewModel. The observer copies the first delivered list into mList, refreshes the
 * adapter, then stops observing and drops the view model, so the list is loaded once per init. The
 * instance is retained across configuration changes, and onDestroy releases the callback, list,
 * adapter and observers.
 */
package com.syvinor.tamilapp.learning.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.InterceptorRecyclerView
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.learning.adapter.LearnPackAdapter
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.viewmodel.LearningPackViewModel
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.Logger
import ui.resources.ViewIds
import decoration.SpaceItemDecoration
import listeners.ItemClickListener

class PackListFragment : BaseFragment() {
    /**
     * Non-null only between init and the first list delivery, or until onDestroy.
     */
    private var mPackVM: LearningPackViewModel? = null
    private var mAdapter: LearnPackAdapter? = null
    /**
     * The adapter receives this same list object, so it is changed in place with clear and addAll
     * rather than replaced.
     */
    private val mList = ArrayList<LearnPackObj>()
    private var callback: ItemClickListener<LearnPackObj>? = null


    private val mActsObserver = Observer<List<LearnPackObj>?> { packObjs ->
        mList.clear()
        Logger.debug("mActsObserver", "::" + packObjs)
        // A null emission is treated as an empty list, which leaves the grid empty.
        mList.addAll(packObjs.orEmpty())
        mAdapter?.notifyDataSetChanged()
        // Removing the observers after the first delivery means later emissions never overwrite
        // the grid.
        if (mPackVM != null) mPackVM?.packDatas?.removeObservers(this)
        mPackVM = null
    }


    /**
     * Called from onActivityCreated
     * All set up of layout occurs in this phase
     */
    private fun init() {
        mPackVM = ViewModelProvider(this).get(LearningPackViewModel::class.java)

        var view = requireView().findViewById<View>(ViewIds.recycler) as InterceptorRecyclerView?
        LayoutParamsHelper.initParams(view, 0, 0, (DeviceConfig.Width * 0.015).toInt(), 0, (DeviceConfig.Width * 0.015).toInt())

        view = requireView().findViewById<View>(ViewIds.recycler) as InterceptorRecyclerView?
        view?.layoutManager = GridLayoutManager(activity, 3)
        // Adds spacing of 1% of screen width between grid items.
        view?.addItemDecoration(SpaceItemDecoration(0, 0, 0, (DeviceConfig.Width * 0.01).toInt()))

        mAdapter = LearnPackAdapter(requireActivity(), mList, callback)
        // Item width is screen width minus 3% for the two 1.5% insets, split three ways: width
        // 1080 gives (1080 - 32) / 3 = 349 px.
        mAdapter?.setItemSize((DeviceConfig.Width - (DeviceConfig.Width * 0.03).toInt()) / 3, false)
        view?.setHasFixedSize(true)
        view?.adapter = mAdapter
        // Observes with the fragment as lifecycle owner, so delivery happens only while it is
        // started.
        mPackVM?.loadActivities()?.observe(this, mActsObserver)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.view_intercept_recycler, container, false)


    /**
     * onAttach has run by now, so callback is set before the adapter captures it, and the view
     * exists for the lookups.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The generic type is unchecked at runtime; only the interface itself is verified, and
            // a host without it fails with the rethrown message.
            callback = context as ItemClickListener<LearnPackObj>
            Logger.info("onAttach", "callback:: $callback")
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement \"OnItemClickedListener\"")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A retained fragment survives configuration changes, so onDestroy, and the cleanup in it,
        // runs only when it is really finished.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()


        this.callback= null
        // Clearing the shared list first leaves nothing for the adapter to bind while it is
        // detached.
        mList.clear()
        mAdapter = null
        // The fragment's view is already gone here, so the lookups are null-safe
        var vDestroy = view?.findViewById<View>(ViewIds.recycler) as RecyclerView?
        vDestroy?.adapter = null
        vDestroy = view?.findViewById<View>(ViewIds.recycler) as InterceptorRecyclerView?
        vDestroy?.release()


        // Covers the case where no list arrived, so the observer was never removed by the observer
        // itself.
        if (mPackVM != null) {
            if (mPackVM != null) mPackVM?.packDatas?.removeObservers(this)
            mPackVM = null
        }
    }

    companion object {


        /**
         * Each access builds a new fragment; nothing is cached.
         */
        val instance: PackListFragment
            get() = PackListFragment()
    }

}
