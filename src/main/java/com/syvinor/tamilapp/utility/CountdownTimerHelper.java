/*
 * Counts down a whole number of minutes, publishing the remaining whole minutes each second to
 * AppState and to one optional listener. When time runs out it either sends the foreground
 * activity to the time-up screen or records in AppState that time-up is still pending. startTimer
 * builds and starts the timer, and cancelTimer stops it and clears AppState.Timer_started. The
 * callbacks read mListener on every tick, so setListener or setListenerNull takes effect from the
 * next tick.
 */
package com.syvinor.tamilapp.utility;

import android.app.Activity;
import android.os.CountDownTimer;

import appstate.AppState;
import logging.Logger;

import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.SharedComponentsManager;

public class CountdownTimerHelper {

  private   final String log_tag=getClass().getName();

    /**
     * Holds the timer from the latest startTimer call only, so cancelTimer can stop only that one.
     */
    private CountDownTimer cTimer = null;
    private TimerTickListener mListener;

    public void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
            if (AppState.Timer_started) {
                AppState.Timer_started = false;
            }
        }
    }


    public void startTimer(int totaltime, final Activity mContext) {

        // totaltime is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms, ticking every 1000 ms.
        cTimer = new CountDownTimer(totaltime * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                AppState.Timer_started = true;
                // Integer division truncates, so 299000 ms left reports 4 and the last minute
                // reports 0.
                AppState.REMAIN_VALUE = (int) (millisUntilFinished / 60000);

                if (mListener != null)
                    mListener.TriggerTick(AppState.REMAIN_VALUE);

            }

            @Override
            public void onFinish() {
                AppState.Timer_started = false;
                cancel();
                // In the background nothing navigates; only WaitingForTimesUp is set to true.
                if (AppState.IsAppInForeground) {
                    AppState.WaitingForTimesUp = false;
                    Logger.debug(log_tag,"Screen code "+SharedComponentsManager.getInstance().getSubscriptionValidation().getScreenCode());
                    // 110: dialog opened from the app home click
                    if(110==SharedComponentsManager.getInstance().getSubscriptionValidation().getScreenCode()) {
                        Logger.debug(log_tag,"Screen code APP_HOME_CLICK "+SharedComponentsManager.getInstance().getSubscriptionValidation().getScreenCode());
                        // The open dialog is closed before moving to the time-up screen, and only
                        // for that screen code.
                        SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveDialogView(mContext);
                    }
                    ActivityNavigator.getInstance().setTimeUpActivity(mContext);

                } else
                    AppState.WaitingForTimesUp = true;
            }

        };
        cTimer.start();
    }

    public void setListener(TimerTickListener mListner) {
        this.mListener = mListner;
    }

    public void setListenerNull() {
        mListener = null;
    }


    // Receives the remaining minutes on every tick.
    public abstract static interface TimerTickListener {
        public void TriggerTick(int value);

    }

}
