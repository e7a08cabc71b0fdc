package com.syvinor.tamilapp.partical;

import android.animation.TimeAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import modifiers.ParticleScaleModifier;

/**
 * Emits bitmap particles over a view group: each particle starts at the emit point with a random
 * speed, rotation, rotation speed and scale (within the set ranges), moves under a constant
 * acceleration, is scaled further by the modifiers, fades out at the end of its life and
 * disappears after its time to live. A drawing view is added to the parent view group while
 * particles are alive and removed when the last one is gone.
 * <p>
 * Units: speeds in pixels per millisecond, accelerations in pixels per square millisecond,
 * rotation speeds in degrees per second, angles in degrees (0 = right, 90 = down), times in
 * milliseconds. At most maxParticles particles are alive at a time.
 */
public class ParticleEmitter {

    private static final Random RANDOM = new Random();

    private final Activity mActivity;
    private final int mParentViewId;
    private ViewGroup mParentView;
    private final int mMaxParticles;
    private final Bitmap mBitmap;
    private final long mTimeToLive;
    private final int mLayerIndex;

    private boolean mSpeedByAngle = false;
    private float mSpeedMinX, mSpeedMaxX, mSpeedMinY, mSpeedMaxY;
    private float mSpeedMin, mSpeedMax;
    private int mAngleMin, mAngleMax;
    private float mAccelerationX, mAccelerationY;
    private int mInitialRotationMin, mInitialRotationMax;
    private float mRotationSpeedMin, mRotationSpeedMax;
    private float mScaleMin = 1f, mScaleMax = 1f;
    private long mFadeOutMillis;
    private Interpolator mFadeOutInterpolator = new LinearInterpolator();
    private final List<ParticleScaleModifier> mModifiers = new ArrayList<>();

    private final List<Particle> mParticles = new ArrayList<>();
    private ParticleView mParticleView;
    private TimeAnimator mAnimator;
    private long mCurrentTime;
    // Continuous emission: from where, how many per second, until when (-1: no end)
    private float mEmitX, mEmitY;
    private int mParticlesPerSecond;
    private long mEmitEndTime;
    private long mEmitStartTime;
    private int mEmittedCount;

    /**
     * Particles are drawn over the view group parentViewId of the activity.
     *
     * @param layerIndex child index of the parent at which the drawing view is added (clamped to
     *                   the parent's children)
     */
    public ParticleEmitter(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive,
                           int parentViewId, int layerIndex) {
        mActivity = activity;
        mParentViewId = parentViewId;
        mMaxParticles = maxParticles;
        mBitmap = bitmap;
        mTimeToLive = timeToLive;
        mLayerIndex = layerIndex;
    }

    /** Particles are drawn over the activity's content view. */
    public ParticleEmitter(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive, int layerIndex) {
        this(activity, maxParticles, bitmap, timeToLive, android.R.id.content, layerIndex);
    }

    /** Particles are drawn over the given view group. */
    public ParticleEmitter(int maxParticles, Bitmap bitmap, long timeToLive, ViewGroup parentView, int layerIndex) {
        mActivity = null;
        mParentViewId = View.NO_ID;
        mParentView = parentView;
        mMaxParticles = maxParticles;
        mBitmap = bitmap;
        mTimeToLive = timeToLive;
        mLayerIndex = layerIndex;
    }

    public ParticleEmitter setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        mSpeedByAngle = false;
        mSpeedMinX = speedMinX;
        mSpeedMaxX = speedMaxX;
        mSpeedMinY = speedMinY;
        mSpeedMaxY = speedMaxY;
        return this;
    }

    /** Speed of this size range, in a random direction between the two angles. */
    public ParticleEmitter setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedByAngle = true;
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        mAngleMin = minAngle;
        mAngleMax = maxAngle;
        return this;
    }

    /** Speed of this size range, in any direction. */
    public ParticleEmitter setSpeedRange(float speedMin, float speedMax) {
        return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
    }

    /** Constant acceleration of this size, in the direction of the angle. */
    public ParticleEmitter setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        mAccelerationX = (float) (acceleration * Math.cos(radians));
        mAccelerationY = (float) (acceleration * Math.sin(radians));
        return this;
    }

    public ParticleEmitter setInitialRotationRange(int minAngle, int maxAngle) {
        mInitialRotationMin = minAngle;
        mInitialRotationMax = maxAngle;
        return this;
    }

    public ParticleEmitter setRotationSpeed(float degreesPerSecond) {
        return setRotationSpeedRange(degreesPerSecond, degreesPerSecond);
    }

    public ParticleEmitter setRotationSpeedRange(float minDegreesPerSecond, float maxDegreesPerSecond) {
        mRotationSpeedMin = minDegreesPerSecond;
        mRotationSpeedMax = maxDegreesPerSecond;
        return this;
    }

    /** Each particle starts with a random scale in this range. */
    public ParticleEmitter setScaleRange(float minScale, float maxScale) {
        mScaleMin = minScale;
        mScaleMax = maxScale;
        return this;
    }

    /** The particles fade from opaque to transparent during the last millis of their life. */
    public ParticleEmitter setFadeOut(long millis) {
        return setFadeOut(millis, new LinearInterpolator());
    }

    public ParticleEmitter setFadeOut(long millis, Interpolator interpolator) {
        mFadeOutMillis = millis;
        mFadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleEmitter addModifier(ParticleScaleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /** Emits numParticles particles (at most the maximum) at (x, y) of the parent at once. */
    public void oneShot(int x, int y, int numParticles) {
        if (!start()) {
            return;
        }
        for (int i = 0; i < numParticles && mParticles.size() < mMaxParticles; i++) {
            mParticles.add(newParticle(x, y, mCurrentTime));
        }
    }

    /** Emits from the centre of the view, particlesPerSecond, during emittingTime. */
    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
        if (emitter == null || resolveParent() == null) {
            return;
        }
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        mParentView.getLocationInWindow(parentLocation);
        int x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2;
        int y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2;
        emit(x, y, particlesPerSecond, emittingTime);
    }

    /** Emits from (x, y) of the parent, particlesPerSecond, during emittingTime. */
    public void emit(int x, int y, int particlesPerSecond, int emittingTime) {
        startEmitting(x, y, particlesPerSecond, emittingTime);
    }

    /** Emits from (x, y) of the parent, particlesPerSecond, as long as the parent is shown. */
    public void emit(int x, int y, int particlesPerSecond) {
        startEmitting(x, y, particlesPerSecond, -1);
    }

    private void startEmitting(int x, int y, int particlesPerSecond, long emittingTime) {
        if (!start()) {
            return;
        }
        mEmitX = x;
        mEmitY = y;
        mParticlesPerSecond = particlesPerSecond;
        mEmitStartTime = mCurrentTime;
        mEmitEndTime = emittingTime < 0 ? -1 : mCurrentTime + emittingTime;
        mEmittedCount = 0;
    }

    private ViewGroup resolveParent() {
        if (mParentView == null && mActivity != null && !mActivity.isFinishing()) {
            View parent = mActivity.findViewById(mParentViewId);
            if (parent instanceof ViewGroup) {
                mParentView = (ViewGroup) parent;
            }
        }
        return mParentView;
    }

    /** Adds the drawing view and starts the frame loop if they are not running yet. */
    private boolean start() {
        if (mBitmap == null || mBitmap.isRecycled() || resolveParent() == null) {
            return false;
        }
        if (mParticleView == null) {
            mParticleView = new ParticleView(mParentView.getContext());
            mParentView.addView(mParticleView, Math.min(Math.max(mLayerIndex, 0), mParentView.getChildCount()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mAnimator == null) {
            mCurrentTime = 0;
            mAnimator = new TimeAnimator();
            mAnimator.setTimeListener((animation, totalTime, deltaTime) -> onFrame(totalTime));
            mAnimator.start();
        }
        return true;
    }

    private void onFrame(long totalTime) {
        mCurrentTime = totalTime;
        Iterator<Particle> iterator = mParticles.iterator();
        while (iterator.hasNext()) {
            if (mCurrentTime - iterator.next().startTime >= mTimeToLive) {
                iterator.remove();
            }
        }
        boolean emitting = mParticlesPerSecond > 0 && (mEmitEndTime < 0 || mCurrentTime <= mEmitEndTime);
        if (emitting) {
            long due = (mCurrentTime - mEmitStartTime) * mParticlesPerSecond / 1000 + 1;
            while (mEmittedCount < due && mParticles.size() < mMaxParticles) {
                mParticles.add(newParticle(mEmitX, mEmitY, mCurrentTime));
                mEmittedCount++;
            }
        }
        boolean detached = mParticleView != null && !mParticleView.isAttachedToWindow() && mCurrentTime > 0;
        if ((mParticles.isEmpty() && !emitting) || detached || mBitmap.isRecycled()) {
            stop();
            return;
        }
        mParticleView.invalidate();
    }

    private void stop() {
        if (mAnimator != null) {
            mAnimator.setTimeListener(null);
            mAnimator.end();
            mAnimator = null;
        }
        if (mParticleView != null && mParentView != null) {
            mParentView.removeView(mParticleView);
        }
        mParticleView = null;
        mParticles.clear();
        mParticlesPerSecond = 0;
    }

    private Particle newParticle(float x, float y, long startTime) {
        float speedX, speedY;
        if (mSpeedByAngle) {
            float speed = randomBetween(mSpeedMin, mSpeedMax);
            double angle = Math.toRadians(randomBetween(mAngleMin, mAngleMax));
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
        } else {
            speedX = randomBetween(mSpeedMinX, mSpeedMaxX);
            speedY = randomBetween(mSpeedMinY, mSpeedMaxY);
        }
        return new Particle(x, y, speedX, speedY,
                randomBetween(mInitialRotationMin, mInitialRotationMax),
                randomBetween(mRotationSpeedMin, mRotationSpeedMax),
                randomBetween(mScaleMin, mScaleMax), startTime);
    }

    private static float randomBetween(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    private static final class Particle {
        final float startX, startY, speedX, speedY, initialRotation, rotationSpeed, initialScale;
        final long startTime;

        Particle(float startX, float startY, float speedX, float speedY, float initialRotation,
                 float rotationSpeed, float initialScale, long startTime) {
            this.startX = startX;
            this.startY = startY;
            this.speedX = speedX;
            this.speedY = speedY;
            this.initialRotation = initialRotation;
            this.rotationSpeed = rotationSpeed;
            this.initialScale = initialScale;
            this.startTime = startTime;
        }
    }

    private final class ParticleView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Matrix mMatrix = new Matrix();

        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap.isRecycled()) {
                return;
            }
            float halfWidth = mBitmap.getWidth() / 2f;
            float halfHeight = mBitmap.getHeight() / 2f;
            for (Particle particle : mParticles) {
                long age = mCurrentTime - particle.startTime;
                if (age < 0 || age >= mTimeToLive) {
                    continue;
                }
                float t = age;
                float x = particle.startX + particle.speedX * t + 0.5f * mAccelerationX * t * t;
                float y = particle.startY + particle.speedY * t + 0.5f * mAccelerationY * t * t;
                float rotation = particle.initialRotation + particle.rotationSpeed * t / 1000f;
                float scale = particle.initialScale;
                for (ParticleScaleModifier modifier : mModifiers) {
                    scale *= modifier.getScale(age);
                }
                int alpha = 255;
                long fadeStart = mTimeToLive - mFadeOutMillis;
                if (mFadeOutMillis > 0 && age > fadeStart) {
                    float fraction = mFadeOutInterpolator.getInterpolation((age - fadeStart) / (float) mFadeOutMillis);
                    alpha = Math.max(0, Math.min(255, (int) (255 * (1f - fraction))));
                }
                mPaint.setAlpha(alpha);
                mMatrix.reset();
                mMatrix.postRotate(rotation, halfWidth, halfHeight);
                mMatrix.postScale(scale, scale, halfWidth, halfHeight);
                mMatrix.postTranslate(x - halfWidth, y - halfHeight);
                canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            }
        }
    }
}
