/*
 * Opens the time-up screen once for a pending request. The AppState flag is cleared before
 * navigating, so a second call does nothing until the flag is set again.
 */
package com.syvinor.tamilapp.timer;

import android.app.Activity;

import appstate.AppState;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import logging.Logger;

public class TimesUpPendingUtil {

    public static void PendingTrigger(Activity context) {

        Logger.log("TimesUpPendingUtil", "ConstantData.WaitingForTimesUp " + AppState.WaitingForTimesUp);

        if (AppState.WaitingForTimesUp) {

            AppState.WaitingForTimesUp = false;

            // Any active subscription dialog is closed before the time-up activity starts.
            SharedComponentsManager.getInstance()
                    .getSubscriptionValidation()
                    .closeActiveDialogView(context);

            ActivityNavigator.getInstance().setTimeUpActivity(context);
        }
    }
}
