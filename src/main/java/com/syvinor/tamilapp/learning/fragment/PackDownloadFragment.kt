/*
 * Shows the download state of one learning pack: its thumbnail, background colour, a circular
 * loader and a progress text. A caller passes a LearnActivityObj to refreshPack, which sets the
 * visuals and forwards its downloadObj to updateProgress; later updateProgress calls repaint only
 * the loader and text according to the download state code. clearPack resets the display, and
 * onDestroyView clears it and destroys the loader and image views. Every lookup goes through
 * requireView, so the public methods may only be called while the fragment's view exists.
 */
package com.syvinor.tamilapp.learning.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.learning.customview.CCircularLoaderView
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.RegexValidator
import ui.resources.ViewIds

class PackDownloadFragment : BaseFragment() {
    private var mPackObj: LearnActivityObj? = null

    private fun init() {
        LayoutParamsHelper.backBtnStandaloneParams(requireView().findViewById<View>(ViewIds.learn_back) as ImageView?)

        val view = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?
        view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (DeviceConfig.Height * (if (DeviceConfig.DeviceRatio <= 1.5) 0.035 else 0.045)).toFloat())

        val imgView = requireView().findViewById<View>(ViewIds.img) as GlideImageView?
        imgView?.setCornerRadius((DeviceConfig.Height * 0.04).toInt())

        val backView = requireView().findViewById<View>(ViewIds.learn_back) as ImageView?
        backView?.setOnClickListener { activity?.onBackPressed() }

        // Returning true consumes every touch on the root, so nothing underneath this fragment
        // receives it.
        requireView().setOnTouchListener { v, event -> true }//Swalloing click

        val cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
        cView?.stop()
    }

    fun clearPack() {
        mPackObj = null

        if (requireView().findViewById<View>(ViewIds.img) as GlideImageView? != null)
            // Cancels any pending Glide load for the thumbnail so a finished request cannot
            // repaint the cleared view.
            Glide.with(requireView().findViewById<View>(ViewIds.img) as GlideImageView).clear(requireView().findViewById<View>(ViewIds.img) as GlideImageView)

        val view = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
        view?.stop()

        val txt = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?
        txt?.text = ""
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_learn_pack_download, container, false)




    override fun onDestroyView() {
        super.onDestroyView()

        clearPack()

        val view = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
        if (view != null) view.destroy()

        val imgView = requireView().findViewById<View>(ViewIds.img) as GlideImageView?
        if (imgView != null) imgView.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }


    /**
     * A null pack is ignored and the current display stays as it is.
     */
    fun refreshPack(packObj: LearnActivityObj?) {
        if (packObj == null) return



        mPackObj = packObj

        val view = requireView().findViewById<View>(ViewIds.img) as AppCompatImageView?
        if (view != null) view.setImageBitmap(null)

        val bgView = requireView().findViewById<View>(ViewIds.packBg) as ConstraintLayout?
        bgView?.setBackgroundColor(RegexValidator.returnValidColor(mPackObj?.bgColor, ContextCompat.getColor(activity!!, R.color.learn_root_bg)))



        val pView = requireView().findViewById<View>(ViewIds.img) as GlideImageView?
        if (pView != null) pView.load(mPackObj?.thumb)

        val cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
        cView?.recalculate()
        // The loader colour prefers tracingColor, falls back to bgColor when it is null, and to
        // red when the chosen value fails validation.
        cView?.setPrimaryColor(RegexValidator.returnValidColor(if (packObj.tracingColor != null) packObj.tracingColor else packObj.bgColor, Color.RED))

        updateProgress(mPackObj?.downloadObj)
    }


    /**
     * A null download object leaves the loader and text unchanged.
     */
    fun updateProgress(obj: DownloadObj?) {
        var cView: com.syvinor.tamilapp.learning.customview.CCircularLoaderView?
        var txt: com.syvinor.tamilapp.customview.CustomTextView?


        if (obj == null) return

        when (obj.state) {
            101 -> {
                // State 101 shows real progress only while online; offline it switches the loader
                // to indeterminate and shows the no-internet message.
                if (NetworkUtils.getInstance().checkInternetConnection(activity)) {
                    cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
                    cView?.setProgress(obj.progress)

                    txt = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?
                    txt?.text = String.format(PERCENTAGE_FORMAT, obj.progress, "%")
                } else {
                    cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
                    cView?.intermediate()

                    txt = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?
                    txt?.text = getString(R.string.al_learn_no_internet_msg)
                }
            }

            // State 102 shows progress without checking connectivity.
            102 -> {


                cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
                cView?.setProgress(obj.progress)


                txt = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?
                txt?.text = String.format(PERCENTAGE_FORMAT, obj.progress, "%")
            }

            // States 103 and 104 share an indeterminate loader with the loading text.
            103, 104 -> {
                cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
                cView?.intermediate()

                txt = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?
                txt?.text = getString(R.string.al_download_loading)
            }

            105 -> {
                // State 105 without an error object returns before touching the loader or text.
                if (obj.errorObj == null) return



                cView = requireView().findViewById<View>(ViewIds.progress) as CCircularLoaderView?
                cView?.intermediate()

                val errorType = obj.errorObj?.errorType
                txt = requireView().findViewById<View>(ViewIds.progress_txt) as CustomTextView?


                if (errorType != null && errorType == 2) {
                    val stringGen = getString(R.string.al_low_storage_msg)
                    txt?.text = String.format(stringGen, if (obj.errorObj?.spaceNeeded != null) obj.errorObj?.spaceNeeded else 0L)
                } else if (errorType != null && errorType == 1) {
                    txt?.text = getString(R.string.al_learn_no_internet_msg)
                } else if (errorType != null && (errorType == 4 || errorType == 3))
                    txt?.text = getString(R.string.al_learn_download_prob_msg)

            }

        }
    }

    companion object {


        /**
         * Width 3 right-aligns the number, so 7, 42 and 100 line up before the percent sign.
         */
        const val PERCENTAGE_FORMAT = "%3d %s"


        /**
         * Each access builds a new fragment; nothing is cached.
         */
        val instance: PackDownloadFragment
            get() = PackDownloadFragment()
    }
}
