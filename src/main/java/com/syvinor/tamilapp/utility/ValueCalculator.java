/*
 * Lazily created shared instance holding small integer arithmetic helpers; getRatio rescales a
 * value from DeviceConfig.mDefaultRatio to DeviceConfig.DeviceRatio.
 */
package com.syvinor.tamilapp.utility;

public class ValueCalculator {
    private static ValueCalculator mInstance;

    public static ValueCalculator getInstance() {
        if (mInstance == null) {
            mInstance = new ValueCalculator();
        }
        return mInstance;
    }

    public int add2Value(int num1, int num2) {
        return num1 + num2;
    }

    public int subtract2Value(int num1, int num2) {
        return num1 - num2;
    }


    public int getRatio(int num1) {

        return (int) ((num1 / DeviceConfig.mDefaultRatio) * DeviceConfig.DeviceRatio);
    }

    public int dividedValue(float num1, float num2) {
        // The cast truncates toward zero: 7 / 2 gives 3. A zero num2 with positive num1 gives
        // Infinity, which casts to Integer.MAX_VALUE.
        return (int) (num1 / num2);
    }

}
