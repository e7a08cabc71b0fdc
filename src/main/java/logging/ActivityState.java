package logging;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Platform checks for activity lifecycle choices, and a dp/px converter for views.
 */
public class ActivityState {

    public static final ActivityState INSTANCE = new ActivityState();

    public static final DensityConverter densityConverter = new DensityConverter();

    private ActivityState() {
    }

    /**
     * True from Android 7.0 (API 24) on, where a paused activity can stay visible (multi-window):
     * work tied to visibility then belongs in onStart/onStop instead of onResume/onPause.
     */
    public boolean isActive() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Converts between pixels and density-independent pixels with the display density of the
     * given context.
     */
    public static class DensityConverter {

        public float convertPixelsToDp(Context context, float px) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        }

        public float convertDpToPixel(Context context, float dp) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        }
    }
}
