package logging;

import android.os.Build;

/**
 * What the running platform supports.
 */
public class DeviceInfo {

    public static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    /** DisplayManager.DisplayListener exists from Android 4.2 (API 17) on. */
    public boolean supportsDisplayListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
