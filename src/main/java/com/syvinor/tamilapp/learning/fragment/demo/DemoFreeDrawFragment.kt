/*
 * Shows a demo of a free-draw activity inside a frame sized from the screen height. An object with
 * id "NEW" is played as a traced drawing from raw JSON in a TracingDemoView. Any other object is
 * shown as a static image loaded from its blank path. The object arrives as a serialized argument,
 * onViewCreated sizes the views with init before refresh fills them, and the tracing view follows
 * the fragment's start, stop and destroy-view calls.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.coloringbook.utility.FreeDrawAreaHelper
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.customview.TracingDemoView
import com.syvinor.tamilapp.learning.manager.LanguageDataLoader
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj
import com.syvinor.tamilapp.learning.model.LActMixedGameObj
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.DrawableFactory
import logging.Logger
import resourceutil.DrawableHelper

class DemoFreeDrawFragment : DemoLoadingFragment() {
    private var obj: LActFreeDrawObj? = null

    companion object {

        const val TAG = "DemoFreeDrawFragment"

        /**
         * Both factories store the object under the argument key that onViewCreated requires and
         * reads back.
         */
        fun getInstance(obj: LActFreeDrawObj): DemoFreeDrawFragment {
            return DemoFreeDrawFragment().apply {
                arguments = Bundle(1).apply {
                    putSerializable("learn_activity_obj", obj)
                }
            }
        }

        fun getMixedGameInstance(obj: LActMixedGameObj): DemoFreeDrawFragment {
            return DemoFreeDrawFragment().apply {
                arguments = Bundle(1).apply {
                    putSerializable("learn_activity_obj", obj)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement Callback, or attaching fails with a
            // ClassCastException naming the interface.
            this.callback = context as Callback
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_learn_demo_freedraw, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // findViewById may return null here, in which case destroy is skipped; obj is dropped so
        // the next refresh sets it again.
        val frame: TracingDemoView? = requireView().findViewById(R.id.tracingView)
        frame?.destroy()
        obj = null
    }

    override fun onStart() {
        super.onStart()
        // The tracing view is started and stopped in step with the fragment's onStart and onStop.
        val frame: TracingDemoView? = requireView().findViewById(R.id.tracingView)
        frame?.start()
    }

    override fun onStop() {
        super.onStop()
        val frame: TracingDemoView? = requireView().findViewById(R.id.tracingView)
        frame?.stop()
    }

    private fun init() {
        // The frame keeps the aspect ratio of the free-draw work-area width to the device height.
        val ratio:Float = (FreeDrawAreaHelper.freeDrawWorkAreaWidth.toFloat() / DeviceConfig.Height)
        // The frame takes 70% of screen height minus two 2.5% margins, and the content is 1.2%
        // shorter. For example, with Height 1000 and a work-area width of 800, the ratio is 0.8,
        // frameHeight 650, contentHeight 642.2, frameWidth 520 and contentWidth 513.76.
        val frameHeight = DeviceConfig.Height * 0.7f - DeviceConfig.Height * 0.025f * 2
        val contentHeight = frameHeight - (frameHeight * 0.012f)
        val frameWidth = frameHeight * ratio
        val contentWidth = contentHeight * ratio

        val resolvedColor = DrawableHelper.getBackgroundSolidColor(activity, R.color.free_draw_frame_clr)
        // The border scales with the frame: the stroke is 1% of frame width and the padding 1.2%
        // of frame height, which gives 5.2 and 7.8 in the example above.
        val strokeWidth = (0.01 * frameWidth).toFloat()
        val framePad = 0.012f * frameHeight
        Logger.log(TAG, "freeDrawHeight:: demo frameWidth -> $frameWidth")
        Logger.log(TAG, "freeDrawHeight:: demo frameHeight -> $frameHeight")
        Logger.log(TAG, "freeDrawHeight:: demo contentWidth -> $contentWidth")
        Logger.log(TAG, "freeDrawHeight:: demo contentHeight -> $contentHeight")
        // Sizes are truncated to whole pixels; the image and tracing view get the same content
        // size, so either fills the same area.
        LayoutParamsHelper.initParams(
            requireView().findViewById(R.id.frame), frameWidth.toInt(), frameHeight.toInt()
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<GlideImageView>(R.id.img),
            contentWidth.toInt(), contentHeight.toInt()
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<TracingDemoView>(R.id.tracingView),
            contentWidth.toInt(), contentHeight.toInt()
        )
        // The frame gets a transparent fill with a colored border, while the free_draw_bg view
        // behind it is drawn all white.
        requireView().findViewById<View>(R.id.frame)?.background =
            DrawableFactory.create(Color.TRANSPARENT, framePad.toInt(), resolvedColor, strokeWidth)
        requireView().findViewById<View>(R.id.free_draw_bg)?.background =
            DrawableFactory.create(Color.WHITE, framePad.toInt(), Color.WHITE, strokeWidth)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key throws here, and null arguments also throw, through the non-null
        // assertion.
        if (!arguments?.containsKey("learn_activity_obj")!!) {
            throw NullPointerException("Should pass LearnActivityObj")
        }
        // init runs before refresh, so the views have their sizes before any content is loaded
        // into them.
        init()
        refresh(arguments?.getSerializable("learn_activity_obj"))
    }

    override fun refresh(`object`: Any?) {
        // Anything that is not an LActFreeDrawObj is ignored, leaving the views and obj unchanged.
        if (`object` is LActFreeDrawObj) {
            this.obj = `object`
            // The id "NEW" selects the tracing demo; the else branch passes the reverse flags to
            // the two views and loads the stored blank image instead.
            if (`object`.id == "NEW") {

                ViewVisibilityUtils.showInvisibleView(
                    requireView().findViewById<GlideImageView>(R.id.img),  false
                )

                ViewVisibilityUtils.showInvisibleView(
                    requireView().findViewById<TracingDemoView>(R.id.tracingView),  true
                )

                // If the JSON loads as null, the block below is skipped and the tracing view is
                // left without bitmap or points.
                val json = LanguageDataLoader.loadJSONFromRaw(activity!!, R.raw.free_draw_demo)

                json?.run {
                    val backBitmap =
                        BitmapFactory.decodeResource(
                            resources,
                            com.syvinor.tamilapp.R.drawable._white_bg
                        )
                    (requireView().findViewById<TracingDemoView>(R.id.tracingView))?.run {
                        // Each setter is chained with safe calls, so a null return skips the rest.
                        // The stroke size is 10 whatever is_mobile holds, and postInit comes last,
                        // after all settings.
                        setTracingBitmap(backBitmap)
                            ?.setTracingPoints(json)
                            ?.setStrokeColor(
                                ContextCompat.getColor(
                                    activity!!,
                                    R.color.learn_freedraw_stroke
                                )
                            )
                            ?.canShowIndicator(false)
                            ?.canShowDots(false)
                            ?.setStrokeSize(this@DemoFreeDrawFragment.resources.getBoolean(R.bool.is_mobile).let {
                                10
                            })
                            ?.postInit(null)
                    }
                }
            } else {
                ViewVisibilityUtils.showInvisibleView(
                    requireView().findViewById<TracingDemoView>(R.id.tracingView),false)

                ViewVisibilityUtils.showInvisibleView(
                    requireView().findViewById<GlideImageView>(R.id.img), true)

                // The tracing view is destroyed when switching to the image, so only the image is
                // in use on this path.
                requireView().findViewById<TracingDemoView>(R.id.tracingView)?.destroy()

                // A null lastModified falls back to version key 0L before the blank path is
                // loaded.
                requireView().findViewById<GlideImageView>(R.id.img)?.setVersionKey(obj?.lastModified?:0L)?.load(
                obj?.cbBlankPath)
            }
        }
    }

}
