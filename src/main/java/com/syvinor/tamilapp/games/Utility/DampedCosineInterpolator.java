/*
 * Maps animation progress t to 1 − e^(−t/amplitude)·cos(frequency·t): the output is 0 at t = 0,
 * then swings around 1 with shrinking overshoot.
 */
package com.syvinor.tamilapp.games.Utility;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
    double mAmplitude;
        double mFrequency;

public DampedCosineInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
        }
@Override
public float getInterpolation(float input) {
        return (float) (-1.0 * Math.pow(Math.E, -input/ mAmplitude) * Math.cos(mFrequency * input) + 1);
        }
}
