/*
 * Replaces the calling thread's StrictMode policy with one that permits everything, so disk and
 * network work on that thread is not flagged.
 */
package com.syvinor.tamilapp.utility;

import android.os.StrictMode;

public class StrictModeHelper {
    public static void setStrictModeThreadPolicy(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
}
