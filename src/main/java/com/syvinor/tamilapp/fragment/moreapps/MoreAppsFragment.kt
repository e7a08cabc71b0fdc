/*
 * Shows a horizontal carousel of other apps, read from a JSON list, beside a detail panel with the
 * app's icon, brand, title and description, and a button that opens or installs the selected app.
 * onCreateView inflates the layout and onViewCreated calls init, which sizes the views, wires the
 * listeners and builds the adapter over the shared apps list. init then calls initData, which
 * loads the list on an IO coroutine and fills it on the main thread. Selection lives in both
 * mSelectedApp and the adapter's selPos; buttons and swipes move it through scrollTo, and item
 * taps move it through onItemClick.
 */
package com.syvinor.tamilapp.fragment.moreapps

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.CenterLayoutManager
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils as ViewUtils
import com.syvinor.tamilapp.R
import appstate.AppState
import logging.Logger
import ui.resources.ViewIds
import resourceutil.DrawableHelper
import listeners.ItemClickListener
import decoration.SpaceItemDecoration
import swipe.RecyclerSwipeListener
import swipe.SwipeListener
import launcher.ExternalAppLauncher
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance takes item taps, view clicks and swipe callbacks, so all navigation input ends up
 * in this class.
 */
class MoreAppsFragment : Fragment(), ItemClickListener<LMoreAppItems>, View.OnClickListener, SwipeListener.Callback {
    /**
     * The list is handed to MoreAppsAdapter in init and later filled in place by initData and
     * emptied in onDestroyView; it is never replaced.
     */
    val apps: ArrayList<LMoreAppItems> = ArrayList()
    private var mAdapter: MoreAppsAdapter? = null
    /**
     * The app shown in the detail panel; the action button reads it, and scrollTo, onItemClick and
     * initData set it.
     */
    var mSelectedApp: LMoreAppItems? = null
    private var mSwipeListener: SwipeListener? = null
    private var mRecyclerSwipeListener: RecyclerSwipeListener? = null
    /**
     * The background load started by initData, kept so onDestroyView can cancel it.
     */
    private var mLoadJob: Job? = null

    companion object {
        const val TAG: String = "MoreAppsDialog"

            fun newInstance(): MoreAppsFragment {
                val fragment = MoreAppsFragment()
                return fragment
            }

    }



    /**
     * Needs the fragment's view to exist, since every lookup uses requireView; it exits early only
     * when there is no activity. rlHeight is 20% of the screen height below the menu header and
     * rlWidth is 20% of the width, e.g. 1000 high with a 200 header and 1000 wide gives 160 and
     * 200.
     */
    private fun init() {
        if (null == getActivity()) return
        // Hides the host activity's settings button panel while this screen is shown.
        val dialog2 = getActivity()?.findViewById<RelativeLayout>(ViewIds.id_settings_btn_panel)
        dialog2?.visibility = View.GONE
        val rlHeight = ((DeviceConfig.Height - AppState.mMenuHeaderHeight) * 0.2).toInt()
        val rlWidth = (DeviceConfig.Width * 0.2).toInt()
        // With rlWidth 200 the action button is 65 px tall.
        val actionButtonHeight = (rlWidth * 0.3265).toInt()
        LayoutParamsHelper.initParams(requireView().findViewById<ConstraintLayout>(ViewIds.root),0,0 ,0 ,AppState.mMenuHeaderHeight)
        LayoutParamsHelper.initParams(requireView().findViewById<CustomTextView>(ViewIds.id_apps_desc),0,0 ,0 , (rlHeight * 0.058).toInt())
        val iconSize = (LayoutParamsHelper.iconSize() * 1.75F).toInt()
        // avail_space is the gap between the enlarged icon and 0.76 of the base size, e.g. base 40
        // gives iconSize 70 and avail_space 39, so each arrow gets 19 px padding on each side.
        val avail_space = (iconSize - (LayoutParamsHelper.iconSize() * 0.76F)).toInt()
        LayoutParamsHelper.initParams(requireView().findViewById<ImageView>(ViewIds.next),iconSize, iconSize)
        LayoutParamsHelper.padding(requireView().findViewById<ImageView>(ViewIds.next),avail_space / 2)
        LayoutParamsHelper.initParams(requireView().findViewById<ImageView>(ViewIds.prev),iconSize, iconSize)
        LayoutParamsHelper.padding(requireView().findViewById<ImageView>(ViewIds.prev),avail_space / 2)
        LayoutParamsHelper.initParams(requireView().findViewById<CustomTextView>(ViewIds.action_btn),rlWidth, actionButtonHeight ,0)
        // Text sizes are pixel fractions of rlHeight; with rlHeight 160 the button gets 32 px,
        // brand and title 44.8 px and the description 28.8 px.
        requireView().findViewById<CustomTextView>(ViewIds.action_btn)?.setTextSize(TypedValue.COMPLEX_UNIT_PX ,rlHeight * 0.2f)
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_brand_name)?.setTextSize(TypedValue.COMPLEX_UNIT_PX ,rlHeight * 0.28f)
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX ,rlHeight * 0.28f)
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX ,rlHeight * 0.18f)
        // Lets a long description scroll inside its own text view.
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_desc)?.movementMethod = ScrollingMovementMethod()
        requireView().findViewById<CustomTextView>(ViewIds.action_btn)?.background = DrawableHelper.getDrawable(getActivity(), R.drawable.pink_btn)
        requireView().findViewById<GlideImageView>(ViewIds.thumb)?.setLoaderView(requireView().findViewById<ProgressWheel>(ViewIds.download_progress))
        requireView().findViewById<ImageView>(ViewIds.next)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.prev)?.setOnClickListener(this)
        requireView().findViewById<CustomTextView>(ViewIds.action_btn)?.setOnClickListener(this)
        // Swipes on the root, title and description go to onSwipeLeft and onSwipeRight through one
        // SwipeListener; the recycler gets its own item touch listener so swipes over the list
        // reach the same callbacks.
        mSwipeListener = SwipeListener(getActivity(), this)
        mRecyclerSwipeListener = RecyclerSwipeListener(getActivity(), this)
        requireView().findViewById<ConstraintLayout>(ViewIds.root)?.setOnTouchListener(mSwipeListener)
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_title)?.setOnTouchListener(mSwipeListener)
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_desc)?.setOnTouchListener(mSwipeListener)
        if (mRecyclerSwipeListener != null) requireView().findViewById<RecyclerView>(ViewIds.recycler)?.addOnItemTouchListener(mRecyclerSwipeListener!!)
        // Selection starts at index 0, so the previous arrow begins hidden.
        updatePrevIconVisibility(0)
        mAdapter = MoreAppsAdapter(getActivity()!!, apps, this)
        requireView().findViewById<RecyclerView>(ViewIds.recycler)?.let {
            // With no item animator, selection changes redraw without change animations.
            it.itemAnimator = null
            it.layoutManager = CenterLayoutManager(getActivity()!!, RecyclerView.HORIZONTAL, false)
            val verticalSpace =
                it.resources.getDimensionPixelSize(R.dimen.space_4dp)

            val horizontalSpace = it.resources.getDimensionPixelSize(R.dimen.space_2dp)
            val margin = it.resources.getDimensionPixelSize(R.dimen.space_4dp)
            it.addItemDecoration(SpaceItemDecoration(verticalSpace,horizontalSpace,margin,0))
            it.setHasFixedSize(true)
            it.adapter = mAdapter
        }

        // Must come after the adapter is attached, because initData notifies mAdapter once the
        // data arrives.
        initData()

    }

    /**
     * sPos must be a valid index into apps or the posted block throws. The scroll starts at once;
     * the selection, previous-arrow state and detail panel are updated in a posted block that runs
     * on a later main-thread pass.
     */
    private fun scrollTo(sPos: Int) {

        requireView().findViewById<RecyclerView>(ViewIds.recycler)?.smoothScrollToPosition(sPos)

        Logger.log(TAG, "scrollTo:: $sPos ")
        requireView().findViewById<RecyclerView>(ViewIds.recycler)?.post {
            mSelectedApp = apps[sPos]
            mAdapter?.selPos = sPos
            updatePrevIconVisibility(sPos)
            updateUI(mSelectedApp)
        }
    }

    /**
     * A null app leaves the panel unchanged. Brand and title are upper-cased with the default
     * locale, and the button reads open or install depending on whether the app's bundle
     * identifier is installed.
     */
    fun updateUI(mApp: LMoreAppItems?) {
        if (mApp == null) return
        ViewUtils.showHideView(requireView().findViewById<ProgressWheel>(ViewIds.download_progress), true)
        ViewUtils.showHideView(requireView().findViewById<CustomTextView>(ViewIds.action_btn), true)
        requireView().findViewById<GlideImageView>(ViewIds.thumb)?.load(mApp.app_icon_url)
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_brand_name)?.let { it.text = mApp.brand_name.uppercase(Locale.getDefault()) }
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_title)?.let { it.text = mApp.app_name.uppercase(Locale.getDefault()) }
        requireView().findViewById<CustomTextView>(ViewIds.id_apps_desc)?.text = mApp.app_desc
        val isInstalled =
            ExternalAppLauncher.appInstalledOrNot(mApp.app_bundle_identifier, getActivity())
        requireView().findViewById<CustomTextView>(ViewIds.action_btn)?.text =
            if (isInstalled) DrawableHelper.getString(
                getActivity(),
                R.string.welcome_open
            ) else DrawableHelper.getString(getActivity() , R.string.welcome_install)
    }

        /**
         * Next wraps around, e.g. with 5 apps selPos 4 goes to 0. Both arrows do nothing with
         * fewer than two apps.
         */
        override fun onClick(view: View) {
        when (view?.id) {
            R.id.next -> {
                if (apps.size <= 1) return
                SoundService.playSound(getActivity()?.applicationContext, R.raw.gamebuttonclicked)
                val sPos = if ((null != mAdapter) && (mAdapter!!.selPos == apps.size - 1)) 0 else mAdapter?.selPos!! + 1
                scrollTo(sPos)
            }
            R.id.prev -> {
                if (apps.size <= 1) return
                // Because of this guard, selPos is at least 1 below, so the step goes back by
                // exactly one, e.g. selPos 3 scrolls to 2.
                if (0 == (mAdapter?.selPos ?: 0)) return  // Make it non-clickable
                SoundService.playSound(getActivity()?.applicationContext, R.raw.gamebuttonclicked)
                val sPos = if (null != mAdapter && mAdapter!!.selPos == 0) apps.size else mAdapter?.selPos!!
                scrollTo(sPos - 1)
            }
            R.id.action_btn -> {
                // Nothing happens without a selection or a bundle identifier to open.
                if (mSelectedApp == null || mSelectedApp!!.app_bundle_identifier == null) return
                SoundService.playSound(getActivity()?.applicationContext, R.raw.gamebuttonclicked)
                ExternalAppLauncher.openOrDownloadOtherAppNavigation(getActivity()!!, if (null == mSelectedApp) "" else mSelectedApp!!.app_bundle_identifier ?: "")
                // Install state is read after the launch call, and it picks the label passed to
                // the tracking call.
                val isInstalled = ExternalAppLauncher.appInstalledOrNot(
                    if (null == mSelectedApp) "" else mSelectedApp!!.app_bundle_identifier ?: "", getActivity()
                )
                val action = if (isInstalled) "Open App" else "Open Play Store"
                fbAnalyticsEventTracking(action, mSelectedApp?.app_name)
            }
            // Closing is handled by the activity's back handling.
            R.id.id_close_btn -> {
                // Close the fragment
                val activity = getActivity() as ComponentActivity?
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the load keeps its main-thread block from touching views of a destroyed
        // layout.
        mLoadJob?.cancel()
        mLoadJob = null
        apps.clear()
        mAdapter = null
        requireView().findViewById<RecyclerView>(ViewIds.recycler)?.adapter = null
        mSelectedApp = null
        // The swipe listeners are released and dropped so they don't outlive the view.
        mSwipeListener?.release()
        mRecyclerSwipeListener?.release()
        mSwipeListener = null
        mRecyclerSwipeListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.moreapps_items, container, false)
        return view
    }

    /**
     * The tapped item becomes the selection; pos alone decides whether the previous arrow shows.
     */
    override fun onItemClick(sPos: Int, pos: Int, `object`: LMoreAppItems) {
        SoundService.playSound(getActivity()?.applicationContext, R.raw.gamebuttonclicked)
        mSelectedApp = `object`
        updatePrevIconVisibility(pos)
        updateUI(mSelectedApp)
    }

    private fun fbAnalyticsEventTracking(actionButtonLabel: String, appName: String?) {

    }

    /**
     * Loads on a throwaway IO scope. If the cached file is missing, the bundled raw list is
     * written and its returned content is used; otherwise the file is read, and a null read ends
     * the load with nothing shown.
     */
    private fun initData() {
        val scope = CoroutineScope(Dispatchers.IO)
        mLoadJob = scope.launch {
            val jsonString: String = if (!FileManager.getInstance().checkPlistIsAvailable(getActivity(), FileManager.getInstance().mMoreAppsFileName)) {
                FileManager.getInstance().writePlistFile(getActivity(), R.raw.more_apps, FileManager.getInstance().mMoreAppsFileName)
            } else {
                FileManager.getInstance().readPlistDataFromFile( getActivity(), FileManager.getInstance().mMoreAppsFileName) ?: return@launch
            }
            Logger.log( TAG," MoreApp plist:: $jsonString")
            // The JSON must be an array of LMoreAppItems objects.
            val tData: Array<LMoreAppItems> = Gson().fromJson(jsonString, Array<LMoreAppItems>::class.java)
            // Removed the current App from the 'Other App List'
            val apps = ArrayList<LMoreAppItems>(tData.toList())
            // Drops the entry whose bundle identifier equals this app's own package name.
            apps.removeAll { item -> item.app_bundle_identifier == getActivity()?.packageName }
            withContext(Dispatchers.Main) {
                // If no apps remain, the list stays empty and the panel stays unfilled.
                if (!apps.isEmpty()) {
                    this@MoreAppsFragment.apps.addAll(apps)
                    mSelectedApp = this@MoreAppsFragment.apps[0]
                    mAdapter?.notifyDataSetChanged()
                    updateUI(this@MoreAppsFragment.apps.first())
                    ViewUtils.showHideView(requireView().findViewById<ImageView>(ViewIds.next), true)
                    // Posted so the first item has been laid out before its size is measured.
                    requireView().findViewById<RecyclerView>(ViewIds.recycler)?.post(Runnable {
                        val act = getActivity()
                        // The fragment may have left its activity by the time this runs, so it
                        // stops here instead of touching views.
                        if (act == null || isRemoving || isDetached) {
                            return@Runnable
                        }
                        val rv = requireView().findViewById<RecyclerView>(ViewIds.recycler)
                        if (rv != null) {
                            val vh = rv.findViewHolderForAdapterPosition(0)
                            if (vh != null) {
                                requireView().findViewById<View>(ViewIds.id_recyclerview).let {
                                    // The list container is sized from the first item: a 200 px
                                    // item and a 30 px panel indicator give 180 and 27, passed to
                                    // LayoutParamsHelper.
                                    val iconHeight = (vh.itemView.height * 0.9).toInt()
                                    val labelHeight = (vh.itemView.findViewById<ImageView>(ViewIds.panel_indicator)?.height!! * 0.9).toInt()
                                    LayoutParamsHelper.initParams(it, 0,iconHeight ,0 ,labelHeight)
                                }
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * The previous arrow is hidden only at index 0.
     */
    private fun updatePrevIconVisibility(pos: Int) {
        ViewUtils.showHideView( requireView().findViewById<ImageView>(ViewIds.prev), pos != 0)
    }

    /**
     * A right swipe clicks the previous arrow, so its guards and sound apply just as for a tap.
     */
    override fun onSwipeRight() {
        requireView().findViewById<ImageView>(ViewIds.prev)?.performClick()
    }

    /**
     * A left swipe clicks the next arrow, wrapping past the last app just as a tap does.
     */
    override fun onSwipeLeft() {
        requireView().findViewById<ImageView>(ViewIds.next)?.performClick()
    }

}
