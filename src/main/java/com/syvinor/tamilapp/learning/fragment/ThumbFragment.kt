/*
 * Shows a horizontal strip of pack thumbnails, keeps the list the adapter draws from, and sizes
 * the list view to fit its items up to the screen width. getInstance puts pack type, start
 * position, an initial item count and the items into arguments. onCreate reads the type and items.
 * onViewCreated then builds the layout manager and adapter, sizes the view, selects the start
 * position and scrolls to it. Callers change the list through updatePack and the addPack methods,
 * and touches on the list are swallowed while thumbs are disabled.
 */
package com.syvinor.tamilapp.learning.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.commons.overscroll.RecyclerViewBouncy
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.learning.adapter.LearnThumbAdapter
import com.syvinor.tamilapp.learning.util.LinearSmoothScrollManager
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import decoration.SpaceItemDecoration as SpacingItemDecoration
import ui.resources.ViewIds
import listeners.ItemClickListener
import logging.Logger

/**
 * Acting as its own item touch listener lets the fragment block scrolling and taps on the list
 * without touching the adapter.
 */
class ThumbFragment : BaseFragment(), RecyclerView.OnItemTouchListener {

    // --------------------------------------------------
    // Core Components
    // --------------------------------------------------

    var thumbAdapter: LearnThumbAdapter? = null
        /**
         * The adapter is created only in initRecyclerView and cleared in onDestroyView, so it is
         * null before the view exists and after it is destroyed.
         */
        private set

    var llm: LinearSmoothScrollManager? = null

    /**
     * The adapter receives this same list, so edits here are what it shows once it has been
     * notified.
     */
    val packs: ArrayList<Any> = ArrayList()

    private var packType: String? = null
    private var itemClickCallback: ItemClickListener<Any>? = null

    private var thumbsDisabled: Boolean = false

    // --------------------------------------------------
    // Interaction Control
    // --------------------------------------------------

    var isThumbsDisabled: Boolean
        get() = thumbsDisabled
        set(value) {
            thumbsDisabled = value
        }

    // --------------------------------------------------
    // Public API
    // --------------------------------------------------

    val currentPosition: Int
        get() = thumbAdapter?.selPos ?: 0

    /**
     * Null when the list is empty or the selected position lies past its end.
     */
    val currPack: Any?
        get() = getPack(currentPosition)

    val recycler: RecyclerView?
        get() = requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)

    fun getPack(pos: Int): Any? = packs.getOrNull(pos)

    /**
     * Only replaces an existing slot: a null item or an index outside the list is ignored rather
     * than inserted, for example i = 5 on a list of 3.
     */
    fun updatePack(i: Int, o: Any?, notify: Boolean = true) {
        if (o == null) return

        if (packs.getOrNull(i) != null) {
            packs[i] = o
            if (notify) {
                thumbAdapter?.notifyItemChanged(i)
            }
        }
    }

    /**
     * Add single pack (last position)
     */
    fun addPack(o: Any?, notify: Boolean = true) {
        o ?: return

        packs.add(o)
        Logger.info("LTFaddPack1", "::" + packs)
        if (notify) {
            calculateRecyclerSize(packs.size)
            // With 4 packs after the add, this notifies position 3.
            thumbAdapter?.notifyItemInserted(packs.size - 1)
        }
    }

    /**
     * Add pack at specific index
     */
    fun addPack(i: Int, o: Any?, notify: Boolean = true) {
        o ?: return

        packs.add(i, o)
        Logger.info("LTFaddPack", "::" + packs)
        // Unlike the single-item add, this always resizes, even when notify is false; an index
        // above packs.size makes ArrayList.add throw.
        calculateRecyclerSize(packs.size)

        if (notify) {
            thumbAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Bulk add packs
     */
    fun addPacks(list: List<Any>?, notify: Boolean = true) {
        list ?: return

        packs.addAll(list)
        calculateRecyclerSize(packs.size)

        if (notify) {
            thumbAdapter?.notifyDataSetChanged()
        }
    }

    // --------------------------------------------------
    // Internal Logic
    // --------------------------------------------------

    private fun calculateRecyclerSize(totalSize: Int) {
        val adapter = thumbAdapter ?: return

        // The frame width is 0 until the adapter knows it, and no resize happens before then.
        if (adapter.mFrameWidth == 0) return

        // Each item takes its frame plus 8dp spacing on each side; with a 200 px frame and 16 px
        // spacing, the item width is 232 px.
        val itemWidth = adapter.mFrameWidth +
                (resources.getDimensionPixelSize(R.dimen.space_8dp) * 2)

        // For 5 items at 232 px this gives 1160 px, which the next step caps at a 1080 px device
        // width.
        val totalRecyclerWidth = totalSize * itemWidth

        Logger.debug("learnThumb111", "totalSize:: $totalSize")
        Logger.debug("learnThumb111", "recyclerItemWidth:: $itemWidth")
        Logger.debug("learnThumb111", "totalRecyclerWidth:: $totalRecyclerWidth")

        llm?.setRecyclerWidth(itemWidth, totalRecyclerWidth)

        LayoutParamsHelper.initParams(
            requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler),
            if (totalRecyclerWidth < DeviceConfig.Width)
                totalRecyclerWidth
            else
                DeviceConfig.Width,
            (DeviceConfig.Height * 0.27f).toInt()
        )
    }

    private fun initRecyclerView() {
        val context = context ?: return

        // Horizontal and not reversed, so index 0 sits at the left.
        llm = LinearSmoothScrollManager(context, RecyclerView.HORIZONTAL, false)

        Logger.info("lthumbadapterLCDA", "::" + packType + ", obj -> " + packs);

        val adapter = LearnThumbAdapter(
            context,
            packType,
            packs,
            itemClickCallback
        )
        thumbAdapter = adapter

        adapter.setItemHeight((DeviceConfig.Height * 0.27).toInt())

        // Recalculate width for initial items
        val args = arguments;
        // The first sizing uses the count passed to getInstance, not packs.size, which defaults to
        // 0.
        val n = args?.getInt("com.syvinor.tamil.constant.key.integer_id", 0) ?: 0

        calculateRecyclerSize(n)

        // Set initial selected position
        adapter.updateSelPos(args?.getInt("position", 0) ?: 0)

        // The listener must be registered so that onInterceptTouchEvent can lock the strip.
        recycler?.addOnItemTouchListener(this)
        recycler?.layoutManager = llm
        // With no item animator, the change and insert notifications redraw without animations.
        recycler?.itemAnimator = null

        // Adds left and right spacing of 8dp and top spacing of 2dp around each item, and no
        // bottom spacing.
        recycler?.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.space_8dp),
                resources.getDimensionPixelSize(R.dimen.space_2dp),
                resources.getDimensionPixelSize(R.dimen.space_8dp),
                0
            )
        )

        recycler?.adapter = adapter

        // Scroll to the selected item
        if (packs.isNotEmpty()) {

            // CB and free-draw pack types keep their initial scroll position.
            val shouldScroll = !PackUtil.isCBPack(packType) &&
                    !PackUtil.isFreeDrawPack(packType)

            if (shouldScroll) {

                // Jump to the selected item
                recycler?.scrollToPosition(adapter.selPos)

                // Smooth scroll once laid out
                recycler?.post {
                    // By the time the posted block runs, the fragment may already be leaving.
                    if (!isRemoving && !isDetached) {
                        recycler?.smoothScrollToPosition(thumbAdapter?.selPos ?: 0)
                    }
                }
            }
        }

    }

    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener fails here at attach, with a clearer
            // message.
            @Suppress("UNCHECKED_CAST")
            itemClickCallback = context as ItemClickListener<Any>
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement OnItemClickedListener<Any>")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when there are no arguments, and an empty string when the key is missing.
        packType = arguments?.getString("learn_pack_type", "")

        @Suppress("UNCHECKED_CAST")
        arguments?.getSerializable("learn_activity_objs")?.let {
            // The items are appended rather than assigned, so onCreate and the add methods build
            // on the same list instance.
            packs.addAll(it as ArrayList<Any>)
            Logger.info("LearnChildDemoActivityst", "::" + it);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        thumbAdapter?.destroy()
        // The adapter is destroyed and dropped first, and then the list is detached from it.
        thumbAdapter = null
        recycler?.adapter = null
        // Removes pending callbacks on the view's handler, such as the posted smooth scroll from
        // initRecyclerView.
        recycler?.handler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // packs is filled only in onCreate, so it is kept for a view created again for this instance.
        packs.clear()
    }

    // --------------------------------------------------
    // RecyclerView Interception (Thumb Lock)
    // --------------------------------------------------

    override fun onInterceptTouchEvent(
        rv: RecyclerView,
        e: MotionEvent
    ): Boolean = thumbsDisabled

    /**
     * Once onInterceptTouchEvent returns true, events come here and are dropped, so the strip
     * neither scrolls nor reports taps.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here, because the fragment manager adds it.
        return inflater.inflate(R.layout.fragment_learn_thumb, container, false)
    }

    // --------------------------------------------------
    // Companion Factory
    // --------------------------------------------------


    companion object {

        /**
         * initialTotalSize only sets the first width calculation; the thumbnails themselves come
         * from l.
         */
        fun getInstance(
            actType: String?,
            pos: Int = 0,
            l: ArrayList<Any>? = null,
            initialTotalSize: Int = 0
        ): ThumbFragment {

            val fragment = ThumbFragment()

            Logger.info("LearnThumbFragmentapply", "::" + actType + ", " + pos + ", " + l)
            val bundle = Bundle().apply {
                putString("learn_pack_type", actType)
                putInt("position", pos)
                putInt("com.syvinor.tamil.constant.key.integer_id", initialTotalSize)
                // When l is null the key is left out, and onCreate then adds no packs.
                l?.let { putSerializable("learn_activity_objs", it) }
            }

            fragment.arguments = bundle
            return fragment
        }
    }

}
