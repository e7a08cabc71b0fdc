/*
 * Interpolator whose output rises from 0 and oscillates toward 1, with the swings shrinking over
 * the input.
 */
package com.syvinor.tamilapp.animation;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    double mAmplitude;
    double mFrequency;

    public DampedCosineInterpolator(double amplitude, double frequency){
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * At input 0 both the cosine and the exponential are 1, so the output starts at 0; with
     * amplitude 0.1, input 1 leaves about 0.00005 of swing.
     */
    @Override
    public float getInterpolation(float input) {
        // Damped oscillation: 1 - e^(-input / amplitude) * cos(frequency * input)
        return (float)(-1 * Math.cos(mFrequency * input) * Math.pow(Math.E, -input / mAmplitude) + 1);
    }
}
