/*
 * Reads total and free space with StatFs and formats byte counts as text. The volume to check is
 * chosen by the prefix of the app's installed APK path: "/data/" means internal storage, and
 * "/mnt/" or "/sdcard/" mean external. checkForStorageLocation compares that volume's free space
 * with AppState.HALFGBSize. The formatters and getTotalInternalMemorySize are static; the other
 * methods go through one lazily created shared instance.
 */
package com.syvinor.tamilapp.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;

import com.syvinor.tamilapp.application.AppController;

import appstate.AppState;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {

    static StorageUtils mInastance;

    public static synchronized StorageUtils getInstance() {
        if (mInastance == null) {
            mInastance = new StorageUtils();
        }
        return mInastance;
    }

    /**
     * Always gives two decimals; values under 1024 get no suffix, so 500 gives "500.00".
     */
    public static String formatSize(long size) {
        String suffix = null;
        float value = 0;

        if (size >= 1024) {
            suffix = " KB";
            // This first step is long division, so its fraction is dropped: 1536 bytes gives "1.00
            // KB". Later steps divide a float, so 1572864 bytes gives 1536 and then "1.50 MB".
            value = size / 1024;
            if (value >= 1024) {
                suffix = " MB";
                value /= 1024;
                if (value >= 1024) {
                    suffix = " GB";
                    value /= 1024;
                }
            }
        }

        DecimalFormat dc = new DecimalFormat("0.00");
        StringBuilder resultBuffer = new StringBuilder(dc.format(value));

        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Block count times block size, multiplied as longs.
        return totalBlocks * blockSize;
    }

    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit comes from the base-1024 exponent: log10(1536) / log10(1024) is about 1.06,
        // which truncates to 1, and 1536 / 1024 gives "1.5 KB". Sizes of zero or less return "0"
        // with no unit.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @SuppressLint("SdCardPath")
    public boolean checkForStorageLocation(Context context) {
        ApplicationInfo mApplicationInfo = context.getApplicationContext().getApplicationInfo();
        long mAvailablesize = 0l;
        if (mApplicationInfo.sourceDir.startsWith("/data/")) {
            mAvailablesize = getAvailableInternalMemorySize();
        } else if (mApplicationInfo.sourceDir.startsWith("/mnt/") || mApplicationInfo.sourceDir.startsWith("/sdcard/")) {
            mAvailablesize = getAvailableExternalMemorySize();
        }
        if (mAvailablesize < AppState.HALFGBSize)
            return true;
        else
            return false;
    }

    public long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }


    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }


    /**
     * Returns 0 while external storage is not mounted.
     */
    public long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    @SuppressLint("SdCardPath")
    public long getAvailableMemory() {
        long mAvailable = 0l;
        ApplicationInfo mApplicationInfo = AppController.getInstance().getApplicationInfo();
        if (mApplicationInfo.sourceDir.startsWith("/data/")) {
            mAvailable = getAvailableInternalMemorySize();
        } else if (mApplicationInfo.sourceDir.startsWith("/mnt/") || mApplicationInfo.sourceDir.startsWith("/sdcard/")) {
            mAvailable = getAvailableExternalMemorySize();
        }

        return mAvailable;
    }
}
