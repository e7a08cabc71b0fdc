package modifiers;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Scales a particle from initialValue to finalValue between startMillis and endMillis of its
 * life; before that it has initialValue, after that finalValue.
 */
public class ParticleScaleModifier {

    private final float mInitialValue;
    private final float mFinalValue;
    private final long mStartTime;
    private final long mEndTime;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    public ParticleScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mStartTime = startMillis;
        mEndTime = endMillis;
    }

    /** The scale at this age of the particle (milliseconds since it was emitted). */
    public float getScale(long millis) {
        if (millis <= mStartTime) {
            return mInitialValue;
        }
        if (millis >= mEndTime) {
            return mFinalValue;
        }
        float fraction = mInterpolator.getInterpolation((millis - mStartTime) / (float) (mEndTime - mStartTime));
        return mInitialValue + (mFinalValue - mInitialValue) * fraction;
    }
}
