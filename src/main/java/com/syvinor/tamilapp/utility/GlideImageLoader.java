package com.syvinor.tamilapp.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.ProgressWheel;
import logging.Logger;

import y0.a_2;

/**
 * A single lazily created instance is shared by all callers.
 */
public class GlideImageLoader extends GlideModuleConfiguration {

    private static GlideImageLoader mInstance;
    final String logTag = "GlideImageLoader";

    public static GlideImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new GlideImageLoader();
        }
        return mInstance;
    }

    /**
     * Reads only the bounds, so no pixels are allocated. Returns {width, height}. Both are -1 if
     * the resource cannot be decoded.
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
     * mProgressWheel must be non-null here. The application context keeps the request independent
     * of any activity's lifecycle. Both callbacks return false, so Glide still delivers the result
     * to the view as usual.
     */
    public void loadColoringPackImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {
        Logger.print(logTag, "Key key loadColoringPackImage url " + url);

        mProgressWheel.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(AppController.getInstance())
                .v(url)
                .v0(new r1.g_2<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, s1.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        mProgressWheel.setVisibility(View.GONE); // hide image loader
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable b1.q_2 e, Object model, s1.i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).t0(imgView);
    }

    /**
     * Same as loadColoringPackImage, except that a null mProgressWheel is tolerated.
     */
    public void loadImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {
        Logger.print(logTag, "Key key url " + url);
        if (mProgressWheel != null) {
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        com.bumptech.glide.Glide.with(AppController.getInstance())
                .v(url)
                .v0(new r1.g_2<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, s1.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        if (mProgressWheel != null) {
                            mProgressWheel.setVisibility(View.GONE); // hide image loader
                        }
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable b1.q_2 e, Object model, s1.i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).t0(imgView);

    }

    /**
     * mProgressWheel must be non-null. Using the view's context ties the request to that view's
     * owner. The context parameter is only used to build the CornerMask of type TOP.
     */
    public void loadIndividualRoundedImageCorner(String url, final ImageView imgView,
                                                 Context context, final ProgressWheel mProgressWheel, int residCornerType, int cornerRadius) {
        mProgressWheel.setVisibility(View.VISIBLE);


        com.bumptech.glide.Glide.with(imgView.getContext())
                .n()
                .y0(url)
                .b(r1.h_2.l0(b1.j_2.a))
                .b(r1.h_2.j0())
                .b(r1.h_2.i0(new CornerMask(context, residCornerType, cornerRadius, CornerMask.CornerMaskType.TOP)))
                .v0(new r1.g_2<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, s1.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        mProgressWheel.setVisibility(View.GONE); // hide image loader
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable b1.q_2 e, Object model, s1.i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).t0(imgView);
    }

    /**
     * Same as loadImage, plus the two option calls that loadRoundedImageCornerNoCache adds over
     * loadRoundedImageCorner. mProgressWheel must be non-null here.
     */
    public void loadPackImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {
        Logger.print(logTag, "Key key loadPackImage url " + url);

        mProgressWheel.setVisibility(View.VISIBLE);

        com.bumptech.glide.Glide.with(AppController.getInstance())
                .v(url)
                .b(r1.h_2.l0(b1.j_2.b))
                .b(r1.h_2.n0(true))
                .v0(new r1.g_2<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, s1.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        mProgressWheel.setVisibility(View.GONE); // hide image loader
                        imgView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable b1.q_2 e, Object model, s1.i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).t0(imgView);
    }

    /**
     * The corner radius is passed straight to the rounding transform. The wheel is shown before
     * the request starts and hidden only once a resource is ready.
     */
    public void loadRoundedImageCorner(String url, final ImageView imgView, final ProgressWheel mProgressWheel, int cornerRadius) {
        ViewUtils.showHideView(mProgressWheel, true); // show image loader

        com.bumptech.glide.Glide.with(imgView.getContext())
                .n()
                .y0(url)
                .b(r1.h_2.l0(b1.j_2.a))
                .b(r1.h_2.i0(new i1.y_2(cornerRadius)))
                .v0(new r1.g_2<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, s1.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        ViewUtils.showHideView(mProgressWheel, false); // hide image loader
                        ViewUtils.showHideView(imgView, true);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable b1.q_2 e, Object model, s1.i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).t0(imgView);
    }

    /**
     * Identical to loadRoundedImageCorner apart from the two option calls it shares with
     * loadPackImage.
     */
    public void loadRoundedImageCornerNoCache(String url, final ImageView imgView, final ProgressWheel mProgressWheel, int cornerRadius) {
        ViewUtils.showHideView(mProgressWheel, true); // show image loader

        com.bumptech.glide.Glide.with(imgView.getContext())
                .n()
                .y0(url)
                .b(r1.h_2.l0(b1.j_2.b))
                .b(r1.h_2.n0(true))
                .b(r1.h_2.i0(new i1.y_2(cornerRadius)))
                .v0(new r1.g_2<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, s1.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        ViewUtils.showHideView(mProgressWheel, false); // hide image loader
                        ViewUtils.showHideView(imgView, true);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable b1.q_2 e, Object model, s1.i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).t0(imgView);
    }

    public void loadFromResources(Activity activity, int resId, ImageView secondaryBackground) {
        // Bound to the activity, so the load follows that activity's lifecycle.
        com.bumptech.glide.Glide.with(activity).t(resId).t0(secondaryBackground);
    }


}
