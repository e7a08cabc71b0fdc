/*
 * Screen-related settings held as public mutable statics; the top header height is read from
 * PreferenceData once, when this class is first loaded.
 */
package com.syvinor.tamilapp.utility;

public class DeviceConfig {

    public static int mTopHeaderHght = PreferenceData.getInstance().getData("category_top_h");
    public static float mDefaultRatio = 1.78f;
    public static float DeviceRatio;
    public static double DeviceInch;
    /**
     * Both stay 0 until other code assigns them.
     */
    public static int Width = 0, Height = 0;
    public static String DeviceScreenSize = "small";

    public final static String DEVICE_SMALL = "small";
    public final static String DEVICE_LARGE = "large";


}
