/*
 * Fades a view to fully transparent or fully opaque over 300 ms; instances come from
 * SharedComponentsManager.
 */
package com.syvinor.tamilapp.animation;

import android.view.View;

import com.syvinor.tamilapp.manager.SharedComponentsManager;

public class AlphaAnimator {

    public static AlphaAnimator getInstance() {
        AlphaAnimator logger=  SharedComponentsManager.getInstance().getAlphaAnimInstance();
        return logger;
    }

    /**
     * Starts the fade through the view's animator and returns at once, without waiting for it to
     * finish.
     */
    public void setAlphZero(final View v) {
        v.animate().setDuration(300).alpha(0f).start();
    }

    public void setAlphaOne(final View v) {
        v.animate().setDuration(300).alpha(1f).start();
    }

}
