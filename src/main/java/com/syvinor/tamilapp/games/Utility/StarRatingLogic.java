/*
 * Maps the counts i and i2 to 0, 1 or 2. Easy gives 2 only when i ≥ 2 and i2 < 3. Medium gives 2
 * when i > 3 and 0 when i ≤ 1. Hard gives 2 only when i ≥ 4 and i2 is outside 3–5.
 */
package com.syvinor.tamilapp.games.Utility;

public class StarRatingLogic {


    public static int starFailureLogicEasy(int i, int i2) {
        int i3 = 2;
        if (i < 2) {
            return i < 1 ? 0 : 1;
        }
        if (i2 < 3) {
            return i3;
        }
        return 1;
    }

    public static int starFailureLogicMedium(int i) {
        if (i > 3) {
            return 2;
        }
        return i > 1 ? 1 : 0;
    }

    public static int starFailureLogicHard(int i, int i2) {
        int i3 = 2;
        if (i < 4) {
            return i < 1 ? 0 : 1;
        }
        if (i2 < 3 || i2 > 5) {
            return i3;
        }
        return 1;
    }
}
