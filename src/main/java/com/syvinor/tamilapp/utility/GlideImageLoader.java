/*
 * Wraps Glide requests that load a URL or resource into an ImageView. The URL loaders show a
 * ProgressWheel and then hide it and reveal the image once the resource is ready. They differ in
 * which lifecycle owns the request (the application or the view's context), in caching, and in the
 * transform applied. Each listener returns false, so Glide still sets the drawable or error state
 * on the target itself. On failure nothing touches the wheel, so it stays visible.
 */
package com.syvinor.tamilapp.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils;
import logging.Logger;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class GlideImageLoader extends GlideModuleConfiguration {

    private static GlideImageLoader mInstance;
    final String logTag = "GlideImageLoader";

    /**
     * Lazy singleton shared by all callers.
     */
    public static GlideImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new GlideImageLoader();
        }
        return mInstance;
    }

    /**
     * inJustDecodeBounds reads only the dimensions without allocating pixels. The result is
     * {width, height}, in that order.
     */
    public int[] getDrawableSize(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        return new int[]{imageWidth, imageHeight};
    }

    /**
     * Glide.with(application) ties the request to the application's lifecycle, so it is not
     * cancelled when an activity stops. mProgressWheel must be non-null here.
     */
    public void loadColoringPackImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {
        Logger.print(logTag, "Key key loadColoringPackImage url " + url);

        mProgressWheel.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(AppController.getInstance())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mProgressWheel.setVisibility(View.GONE); // hide image loader
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);
    }

    /**
     * Same as loadColoringPackImage except that a null progress wheel is allowed; both visibility
     * calls are guarded.
     */
    public void loadImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {
        Logger.print(logTag, "Key key url " + url);
        if (mProgressWheel != null) {
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        com.bumptech.glide.Glide.with(AppController.getInstance())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mProgressWheel != null) {
                            mProgressWheel.setVisibility(View.GONE); // hide image loader
                        }
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);

    }

    /**
     * Center-crops and then applies CornerMask with the TOP type, using cornerRadius and margin.
     * DiskCacheStrategy.ALL keeps both the source and the transformed image on disk. The request
     * follows the ImageView's context. Only the context argument is passed to CornerMask.
     */
    public void loadIndividualRoundedImageCorner(String url, final ImageView imgView,
                                                 Context context, final ProgressWheel mProgressWheel, int cornerRadius, int margin) {
        mProgressWheel.setVisibility(View.VISIBLE);


        com.bumptech.glide.Glide.with(imgView.getContext())
                .asDrawable()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(),
                        new CornerMask(context, cornerRadius, margin, CornerMask.CornerMaskType.TOP))))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mProgressWheel.setVisibility(View.GONE); // hide image loader
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);
    }

    /**
     * Disables both disk and memory caching, so every call fetches the URL again.
     */
    public void loadPackImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {
        Logger.print(logTag, "Key key loadPackImage url " + url);

        mProgressWheel.setVisibility(View.VISIBLE);

        com.bumptech.glide.Glide.with(AppController.getInstance())
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mProgressWheel.setVisibility(View.GONE); // hide image loader
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);
    }

    /**
     * Progress wheel and image visibility are toggled through ViewVisibilityUtils.showHideView
     * rather than directly.
     */
    public void loadRoundedImageCorner(String url, final ImageView imgView, final ProgressWheel mProgressWheel, int cornerRadius) {
        ViewVisibilityUtils.showHideView(mProgressWheel, true); // show image loader

        com.bumptech.glide.Glide.with(imgView.getContext())
                .asDrawable()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ViewVisibilityUtils.showHideView(mProgressWheel, false); // hide image loader
                        ViewVisibilityUtils.showHideView(imgView, true);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);
    }

    /**
     * Same as loadRoundedImageCorner but with no disk or memory cache, so a changed image at the
     * same URL is always refetched.
     */
    public void loadRoundedImageCornerNoCache(String url, final ImageView imgView, final ProgressWheel mProgressWheel, int cornerRadius) {
        ViewVisibilityUtils.showHideView(mProgressWheel, true); // show image loader

        com.bumptech.glide.Glide.with(imgView.getContext())
                .asDrawable()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ViewVisibilityUtils.showHideView(mProgressWheel, false); // hide image loader
                        ViewVisibilityUtils.showHideView(imgView, true);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);
    }

    /**
     * Bound to the activity's lifecycle, so the load is cancelled when that activity is destroyed.
     */
    public void loadFromResources(Activity activity, int resId, ImageView secondaryBackground) {
        com.bumptech.glide.Glide.with(activity).load(resId).into(secondaryBackground);
    }


}
