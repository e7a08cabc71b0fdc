/*
 * Shows a loading screen for a tracing demo while its content downloads. A circular loader spins,
 * fills and empties in a loop, and the text shows either a percentage or an error.
 * onActivityCreated sizes the texts and views from the screen height and makes the whole view a
 * button that passes the activity object to the host Callback. It then applies the current network
 * state and starts the loader animation. onAttach requires the host to implement
 * DemoLoadingFragment.Callback; the host sends DownloadObj states through updateProgress. One
 * AnimatorSet is paused and resumed with the fragment and cancelled on detach.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.learning.customview.CCircularLoaderView
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import ui.resources.ViewIds
import resourceutil.DrawableHelper.ColorResolver
import logging.Logger

class DemoTracingFragment2 : DemoLoadingFragment() {

    private var obj: LearnActivityObj? = null
    /**
     * Shared by rotate, onPause, onResume and onDetach, so a single pause or cancel stops all
     * three loader animations together.
     */
    private val mAnimator = AnimatorSet()

    companion object DemoTracingFragmentFactory {
        const val TAG = "DemoTracingFragment"

        fun getInstance(obj: LearnActivityObj): DemoTracingFragment2 {
            val frag = DemoTracingFragment2()
            val args = Bundle()
            args.putSerializable("learn_activity_obj", obj)
            frag.setArguments(args)
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key throws NullPointerException, and so does a null arguments bundle, through
        // the !! on the null result.
        if (!arguments?.containsKey("learn_activity_obj")!!) throw NullPointerException("Should pass LearnActivityObj")
        this.obj = arguments?.getSerializable("learn_activity_obj") as LearnActivityObj?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_learn_demo_loading, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Every size scales with the screen height: at 1000 px, margin = 10, size = 125 and the
        // text is 45 px.
        val margin = (DeviceConfig.Height * 0.01).toInt()
        val size = (DeviceConfig.Height * 0.125).toInt()
        var txtSize = DeviceConfig.Height * 0.045f
        // Screens with a ratio of 1.5 or less get the smaller 3.5% text, which is 35 px at that
        // height.
        if (DeviceConfig.DeviceRatio <= 1.5) txtSize = DeviceConfig.Height * 0.035f
        requireView().findViewById<CustomTextView>(ViewIds.progress_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        requireView().findViewById<CustomTextView>(ViewIds.downloading_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        requireView().findViewById<CustomTextView>(ViewIds.invisible_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        requireView().findViewById<CustomTextView>(ViewIds.error_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)

        // The stroke is half the margin, 5 px at a height of 1000 px.
        requireView().findViewById<CCircularLoaderView>(ViewIds.progress)?.setStrokeSize((margin * 0.5).toFloat())

        // The loader gets size plus one margin and size plus two margins, which is 135 and 145 px
        // in that example.
        LayoutParamsHelper.initParams(
            requireView().findViewById<CCircularLoaderView>(ViewIds.progress),
            size + margin, size + 2 * margin
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(ViewIds.demo_play_btn),
            size,
            size
        )

        // The whole root view is clickable, not only the play button, and false is always passed
        // as the second argument.
        view?.setOnClickListener(View.OnClickListener { callback?.onDemoPlayBtnClicked(obj, false) })

        val isNetworkAvailable = NetworkUtils.getInstance().checkInternetConnection(activity)
        // Shows the starting state before any updateProgress call arrives.
        onNetworkChanged(isNetworkAvailable)
        rotate()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement Callback fails here with a clear message, instead of
            // failing later when the user clicks.
            callback = context as DemoLoadingFragment.Callback
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }

    override fun onDestroyView() {
        // Destroys the loader while the view still exists, before super tears the view down.
        view?.findViewById<CCircularLoaderView>(ViewIds.progress)?.destroy()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancelling stops the update listeners that look up the loader on every frame. obj is
        // cleared, so later updates log null.
        mAnimator.cancel()
        view?.findViewById<CCircularLoaderView>(ViewIds.progress)?.destroy()
        obj = null
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps each animator's position, so onResume continues where it stopped instead
        // of restarting; the loader fades out in the meantime.
        mAnimator.pause()
        requireView().findViewById<CCircularLoaderView>(ViewIds.progress)?.animate()?.alpha(0f)
            ?.start()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only a set that onPause paused; on the first resume the set started by rotate is
        // already running, so nothing changes.
        if (mAnimator.isPaused) mAnimator.resume()
        requireView().findViewById<CCircularLoaderView>(ViewIds.progress)?.animate()?.alpha(1f)
            ?.start()
    }

    /**
     * Maps a download state to the text shown. State 101 shows the percentage when online and a
     * no-internet message when offline. 102 always shows the percentage, 103 and 104 show the
     * loading text, and 105 shows an error chosen by errorType. Any other state changes nothing.
     * For example, state 102 with progress 40 shows 40% in the progress layout.
     */
    @SuppressLint("SetTextI18n")
    fun updateProgress(obj: DownloadObj?) {
        Logger.log(
            TAG,
            "updateProgress:: ${this.obj}"
        )
        // A null update is ignored once it has been logged.
        if (obj == null) return
        when (obj.state) {

            101 -> {
                if (NetworkUtils.getInstance().checkInternetConnection(context)) updateProgressTxt(
                    false, obj.progress.toString() + "%"
                )
                else updateProgressTxt(true, getString(R.string.al_learn_no_internet_msg))
            }

            102 -> updateProgressTxt(
                false, obj.progress.toString() + "%"
            )

            103, 104 -> updateProgressTxt(
                true, ColorResolver.getString(context, R.string.al_download_loading)
            )

            105 -> {
                // An error state without an errorObj is dropped before the loader changes.
                if (obj.errorObj == null) return
                // The loader switches to its intermediate mode before any message is picked, so an
                // errorType outside 1 to 4 changes the loader but leaves the text as it was.
                requireView().findViewById<CCircularLoaderView>(ViewIds.progress)
                    ?.intermediate()
                when (obj.errorObj?.errorType) {
                    2 -> {
                        // The low-storage string is formatted with the space needed, or with 0
                        // when errorObj holds none.
                        val msg = String.format(
                            getString(R.string.al_low_storage_msg),
                            obj.errorObj?.spaceNeeded ?: 0L
                        )
                        updateProgressTxt(true, msg)
                    }

                    1 -> updateProgressTxt(
                        true, getString(R.string.al_learn_no_internet_msg)
                    )

                    4, 3 -> updateProgressTxt(
                        true, getString(R.string.al_learn_download_prob_msg)
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * The error text and the progress layout are toggled in opposite directions, so only one of
     * them is shown; a null msg becomes an empty string.
     */
    private fun updateProgressTxt(isError: Boolean, msg: String? = null) {
        ViewVisibilityUtils.showInvisibleView(
            requireView().findViewById<CustomTextView>(ViewIds.error_txt),
            isError
        )
        ViewVisibilityUtils.showInvisibleView(
            requireView().findViewById<RelativeLayout>(ViewIds.progress_layout),
            !isError
        )
        if (isError) requireView().findViewById<CustomTextView>(ViewIds.error_txt)?.text =
            msg ?: ""
        else {
            // The downloading label is set again on every progress update and ends with a trailing
            // space.
            requireView().findViewById<CustomTextView>(ViewIds.downloading_txt)?.text = "${
                ColorResolver.getString(
                    context, R.string.video_downloading
                )
            } "
            requireView().findViewById<CustomTextView>(ViewIds.progress_txt)?.text = msg ?: ""
        }
    }

    /**
     * Resets the loader to 0 and runs three animations together in mAnimator. The first is a
     * linear 360 degree spin every 800 ms, repeated forever. The second fills from 0 to 100 over
     * 1500 ms and then reverses, so one fill and empty takes 3000 ms. The third is a single 500 ms
     * fade in. Each frame looks the loader up again through requireView.
     */
    @SuppressLint("Recycle")
    private fun rotate() {
        requireView().findViewById<CCircularLoaderView>(ViewIds.progress)?.setProgress(0)
        val rotation = ValueAnimator.ofFloat(0f, 360f)
        if (rotation != null) {
            rotation.setDuration(800)
            rotation.setInterpolator(LinearInterpolator())
            rotation.repeatCount = ValueAnimator.INFINITE
            rotation.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                requireView().findViewById<CCircularLoaderView>(ViewIds.progress)?.rotation = value
            }
        }

        val progress = ValueAnimator.ofInt(0, 100)
        if (progress != null) {
            progress.setDuration(1500)
            progress.setInterpolator(LinearInterpolator())
            progress.repeatCount = ValueAnimator.INFINITE
            // With REVERSE the fill counts back down, instead of jumping from 100 to 0.
            progress.repeatMode = ValueAnimator.REVERSE
            progress.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                requireView().findViewById<CCircularLoaderView>(ViewIds.progress)
                    ?.updateProgress(value)
            }
        }

        val an = ObjectAnimator.ofFloat(
            requireView().findViewById<CCircularLoaderView>(
                ViewIds.progress
            ),
            View.ALPHA,
            0f, 1f
        )
        an.setDuration(500)

        // The fade does not repeat, so after 500 ms only the spin and the fill keep the set
        // running.
        mAnimator.playTogether(an, progress, rotation)
        mAnimator.start()
    }
}
