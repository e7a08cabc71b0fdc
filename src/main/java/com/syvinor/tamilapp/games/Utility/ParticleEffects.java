/*
 * Plays bursts of star particles through ParticleEmitter. Each burst method first checks its
 * arguments for null. It then decodes the rstar drawable, stores it in a JniBitmapHolder and
 * recycles the decoded copy. Next it creates four emitters that take their bitmap from the holder.
 * The four emitters differ only in the rotation angle and acceleration angle, picked from the two
 * tables by the loop index. Each method frees the holder after the loop. setDrawLineParticle is
 * different: it builds one emitter from a decoded bitmap and returns it. A single shared instance
 * is created on the first getInstance call.
 */
package com.syvinor.tamilapp.games.Utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.nativejnibridge.JniBitmapHolder;
import com.syvinor.tamilapp.partical.ParticleEmitter;

import modifiers.ParticleScaleModifier;

public class ParticleEffects {
   // Rotation angle for star.
    private int[] rotationAngles = {45, 135, 225, 315};
    // Initial angle for acceleration.
    private int[] accelerationAngles = {90, 180, 270, 360};
    private static ParticleEffects mInstance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ParticleEffects getInstance() {
        if (mInstance == null) {
            mInstance = new ParticleEffects();
        }
        return mInstance;
    }

    /**
     * Emits from ivEffect with four emitters of 40 built on a 700 setting. Returns without any
     * effect if the activity, its resources or the view is null.
     */
    public void particalFunction(ImageView ivEffect, Activity activity) {
        if (activity==null || activity.getResources()==null || ivEffect==null) {
            return;
        }

        final JniBitmapHolder bitmapHolder = new JniBitmapHolder();
        Bitmap bMapScaled = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rstar);
        // Once recycled, bMapScaled must not be handed on, so every emitter below takes its bitmap
        // from bitmapHolder.getBitmap().
        bitmapHolder.storeBitmap(bMapScaled);
        bMapScaled.recycle();

        // Index i pairs the two tables: i = 0 gives rotation 45 and acceleration angle 90, and i =
        // 3 gives 315 and 360.
        for(int i = 0; i < 4; i++) {
            ParticleEmitter emitter = new ParticleEmitter(activity,40,bitmapHolder.getBitmap(), 700,2);

            // Scale the star from 10% to 80% its size along the particle's lifetime
            emitter.setScaleRange(0.10f, 0.80f);

            int startAngle    = rotationAngles[i];
            int shootingAngle = accelerationAngles[i];

            // Shoot the particles in all directions
            emitter.setSpeedModuleAndAngleRange(0.07f, 0.16f, 0, 360);

            // The range's upper bound grows with the group, so i = 2 passes 90 to 225.
            emitter.setRotationSpeedRange(90, startAngle);

            // Accelerate each group of particles in its own direction
            emitter.setAcceleration(0.00013f, shootingAngle);

            // Stars fade out along the particle's lifetime
            emitter.setFadeOut(100, new AccelerateInterpolator());

            emitter.emit(ivEffect, 100, 200);
        }
        // Runs only after all four emitters have been created and emitted, because each was given
        // bitmapHolder.getBitmap() inside the loop.
        bitmapHolder.freeBitmap();
    }

    /**
     * Uses the same decode, store and recycle steps as particalFunction. Each emitter is built
     * with 15 and 1000 instead of 40 and 700. Its speed comes from x and y components, it has a
     * ParticleScaleModifier from 1.5 to 0.30 over 0 to 1000, and it emits with 25 and 500.
     */
    public void particalFunctionScale(ImageView ivEffect, Activity activity) {
        if (activity==null || activity.getResources()==null || ivEffect==null) {
            return;
        }

        final JniBitmapHolder bitmapHolder = new JniBitmapHolder();
        Bitmap bMapScaled = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rstar);
        bitmapHolder.storeBitmap(bMapScaled);
        bMapScaled.recycle();

        for(int i = 0; i < 4; i++) {
            ParticleEmitter emitter = new ParticleEmitter(activity,15,bitmapHolder.getBitmap(), 1000,2);
            int startAngle    = rotationAngles[i];
            int shootingAngle = accelerationAngles[i];
            // Both components range from -0.5 to 0.5, so particles can head in any direction
            // without a separate angle range.
            emitter.setSpeedByComponentsRange(-0.5f, 0.5f, -0.5f, 0.5f);
            emitter.setRotationSpeedRange(90, startAngle);
            emitter.setAcceleration(0.00013f, shootingAngle);
            emitter.setFadeOut(100, new AccelerateInterpolator());

            emitter.addModifier(new ParticleScaleModifier(1.5f, 0.30f, 0, 1000));
            emitter.emit(ivEffect, 25, 500);
        }
        bitmapHolder.freeBitmap();
    }

    /**
     * Unlike the burst methods, this hands the decoded rstar_medium bitmap straight to the
     * emitter, with no holder and no recycle. It returns the emitter to the caller, or null when
     * activity is null. The coordinates are cut to int, so 12.9f becomes 12.
     */
    public ParticleEmitter setDrawLineParticle(Activity activity, float x, float y){
        if(activity==null){
            return null;
        }

        Bitmap bMapScaled = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rstar_medium);
        ParticleEmitter emitter = new ParticleEmitter(activity,100,bMapScaled, 500,2);
        emitter.setScaleRange(0.7f, 1.3f);
        emitter.setSpeedRange(0.05f, 0.10f);
        emitter.setRotationSpeedRange(90, 180);
        emitter.setFadeOut(200, new AccelerateInterpolator());
        emitter.emit((int)x,(int)y,40);
        return emitter;
    }

    /**
     * Uses the same settings as the ImageView particalFunction, with the RelativeLayout as the
     * emission source.
     */
    public void particalFunction(RelativeLayout relativeLayout, Activity activity) {
        if (activity==null || activity.getResources()==null || relativeLayout==null) {
            return;
        }

        final JniBitmapHolder bitmapHolder = new JniBitmapHolder();
        Bitmap bMapScaled = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rstar);
        bitmapHolder.storeBitmap(bMapScaled);
        bMapScaled.recycle();

        for(int i = 0; i < 4; i++) {
            ParticleEmitter emitter = new ParticleEmitter(activity,40,bitmapHolder.getBitmap(), 700,2);

            // Scale the star from 10% to 80% its size along the particle's lifetime
            emitter.setScaleRange(0.10f, 0.80f);

            int startAngle    = rotationAngles[i];
            int shootingAngle = accelerationAngles[i];

            // Shoot the particles in all directions
            emitter.setSpeedModuleAndAngleRange(0.07f, 0.16f, 0, 360);

            emitter.setRotationSpeedRange(90, startAngle);

            // Accelerate each group of particles in its own direction
            emitter.setAcceleration(0.00013f, shootingAngle);

            // Stars fade out along the particle's lifetime
            emitter.setFadeOut(100, new AccelerateInterpolator());

            emitter.emit(relativeLayout, 100, 200);
        }
        bitmapHolder.freeBitmap();
    }

    /**
     * Uses the same settings as the ImageView particalFunctionScale, with the TextView as the
     * emission source.
     */
    public void particalFunctionScale(TextView tvTextViewAnswer, Activity activity) {
        if (activity==null || activity.getResources()==null || tvTextViewAnswer==null) {
            return;
        }

        final JniBitmapHolder bitmapHolder = new JniBitmapHolder();
        Bitmap bMapScaled = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rstar);
        bitmapHolder.storeBitmap(bMapScaled);
        bMapScaled.recycle();

        for(int i = 0; i < 4; i++) {
            ParticleEmitter emitter = new ParticleEmitter(activity,15,bitmapHolder.getBitmap(), 1000,2);
            int startAngle    = rotationAngles[i];
            int shootingAngle = accelerationAngles[i];
            emitter.setSpeedByComponentsRange(-0.5f, 0.5f, -0.5f, 0.5f);
            emitter.setRotationSpeedRange(90, startAngle);
            emitter.setAcceleration(0.00013f, shootingAngle);
            emitter.setFadeOut(100, new AccelerateInterpolator());

            emitter.addModifier(new ParticleScaleModifier(1.5f, 0.30f, 0, 1000));
            emitter.emit(tvTextViewAnswer, 25, 500);
        }
        bitmapHolder.freeBitmap();
    }

    /**
     * Builds each emitter from groupViewLayerParticle instead of the activity and emits with 700
     * where the ImageView variant uses 200. All four arguments must be non-null or nothing
     * happens.
     */
    public void particalFunction(ImageView ivEffect, Activity activity, ViewGroup groupViewLayerParticle) {
        if (activity==null || activity.getResources()==null || ivEffect==null || groupViewLayerParticle==null) {
            return;
        }

        final JniBitmapHolder bitmapHolder = new JniBitmapHolder();
        Bitmap bMapScaled = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rstar);
        bitmapHolder.storeBitmap(bMapScaled);
        bMapScaled.recycle();

        for(int i = 0; i < 4; i++) {
            ParticleEmitter emitter = new ParticleEmitter(40,bitmapHolder.getBitmap(), 700,groupViewLayerParticle,2);

            // Scale the star from 10% to 80% its size along the particle's lifetime
            emitter.setScaleRange(0.10f, 0.80f);

            int startAngle    = rotationAngles[i];
            int shootingAngle = accelerationAngles[i];

            // Shoot the particles in all directions
            emitter.setSpeedModuleAndAngleRange(0.07f, 0.16f, 0, 360);

            emitter.setRotationSpeedRange(90, startAngle);

            // Accelerate each group of particles in its own direction
            emitter.setAcceleration(0.00013f, shootingAngle);

            // Stars fade out along the particle's lifetime
            emitter.setFadeOut(100, new AccelerateInterpolator());

            emitter.emit(ivEffect, 100, 700);
        }
        bitmapHolder.freeBitmap();
    }
}
