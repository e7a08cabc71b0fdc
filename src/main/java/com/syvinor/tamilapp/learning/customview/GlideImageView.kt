package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.syvinor.tamilapp.utility.CornerMask

/**
 * An ImageView that loads its image (URL, file path, File, Uri, resource id) with Glide.
 * Settings made before [load] apply to it: the size to load at ([resize]), rounded corners
 * ([setCornerRadius]), a version key that refreshes a cached image when its source changes
 * ([setVersionKey]), a loader view shown while loading ([setLoaderView]) and a callback with the
 * loaded drawable ([callBack]).
 */
open class GlideImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Gets the loaded image, e.g. to size a frame to it; null when the load failed. */
    interface ImageSizeCallback {
        fun imgWidth(drawable: Drawable?)
    }

    private var mWidth = 0
    private var mHeight = 0
    private var mCornerRadius = 0
    private var mCornerType = CornerMask.CornerMaskType.ALL
    private var mVersionKey: Any? = null
    private var mLoaderView: View? = null
    private var mSizeCallback: ImageSizeCallback? = null

    fun resize(width: Int, height: Int): GlideImageView {
        mWidth = width
        mHeight = height
        return this
    }

    fun setCornerRadius(radius: Int): GlideImageView = setCornerRadius(radius, CornerMask.CornerMaskType.ALL)

    fun setCornerRadius(radius: Int, cornerType: CornerMask.CornerMaskType): GlideImageView {
        mCornerRadius = radius
        mCornerType = cornerType
        return this
    }

    fun setVersionKey(versionKey: Any?): GlideImageView {
        mVersionKey = versionKey
        return this
    }

    fun setLoaderView(loaderView: View?): GlideImageView {
        mLoaderView = loaderView
        return this
    }

    fun callBack(callback: ImageSizeCallback?) {
        mSizeCallback = callback
    }

    fun load(model: Any?) {
        mLoaderView?.visibility = View.VISIBLE
        var request = Glide.with(this).load(model)
        if (mWidth > 0 && mHeight > 0) {
            request = request.override(mWidth, mHeight)
        }
        if (mCornerRadius > 0) {
            request = request.transform(CornerMask(context, mCornerRadius, 0, mCornerType))
        }
        mVersionKey?.let { request = request.signature(ObjectKey(it)) }
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
            ): Boolean {
                mLoaderView?.visibility = View.GONE
                mSizeCallback?.imgWidth(null)
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                mLoaderView?.visibility = View.GONE
                mSizeCallback?.imgWidth(resource)
                return false
            }
        }).into(this)
    }

    /** Stops a running load and drops the image and the references this view holds. */
    fun destroy() {
        Glide.with(this).clear(this)
        mLoaderView = null
        mSizeCallback = null
    }
}
