/*
 * Shows, finds and dismisses the app's ActiveInternetDialog through an AppCompatActivity's
 * fragment manager, and reacts to connectivity changes. setActiveInternetView puts the texts in
 * the dialog's static fields, updates AppState flags and shows a new dialog under the tag
 * "InternetDialog" or "Dialog", chosen by screen code. It keeps that dialog and its screen code in
 * fields. The check methods look up these tags and report visibility; the close methods dismiss by
 * tag. onNetworkChanged closes the internet dialog when the connection returns and hands this
 * object to NetworkTimeManager, whose timestamp callback is stored in SubscriptionState.
 */
package com.syvinor.tamilapp.utility;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.dialog.ActiveInternetDialog;
import com.syvinor.tamilapp.dialog.BaseDialogFragment;

import appstate.AppState;
import callbacks.BaseListener;
import logging.Logger;
import subscription.SubscriptionState;

public class SubscriptionValidator implements NetworkTimeManager.TimeStampListener {

    public static boolean isNetworkDialogOpened = false;
    private static final String log = "SubscriptionValidation";
    /**
     * Screen code of the last dialog that setActiveInternetView showed; CountdownTimerHelper reads
     * it through getScreenCode.
     */
    private int mScreenCode;
    private Activity activity;
    /**
     * The last dialog found or created. Both check methods overwrite it with their lookup result,
     * null included, and that value decides what setActiveInternetView dismisses next.
     */
    private ActiveInternetDialog activeInternetDialog;

    public static boolean checkIsDialogShowing(AppCompatActivity activity) {
        // True if any of the three tags holds a visible BaseDialogFragment; the check stops at the
        // first match.
        return isDialogVisible(activity, "InternetDialog") || isDialogVisible(activity, "Dialog") || isDialogVisible(activity, "ParentalControlFragment");
    }

    private static boolean isDialogVisible(AppCompatActivity activity, String tag) {
        Logger.info(log, "\n");
        Logger.info(log, "----------------------------------- isDialogVisible -----------------------------------");
        Logger.info(log, "\t\t\t\t\t\ttag ->  " + tag);
        // A fragment under the tag that is not a BaseDialogFragment counts as not showing, and so
        // does a null activity.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof BaseDialogFragment) {
            BaseDialogFragment dialog = (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            Logger.info(log, "\t\t\t\t\t\tisInLayout ->  " + (dialog != null && dialog.isInLayout()));
            Logger.info(log, "\t\t\t\t\t\tisVisible ->  " + (dialog != null && dialog.isVisible()));
            Logger.info(log, "\t\t\t\t\t\tisAdded ->  " + (dialog != null && dialog.isAdded()));
            Logger.info(log, "\t\t\t\t\t\tisResumed ->  " + (dialog != null && dialog.isResumed()));
            Logger.info(log, "-----------------------------------       End       -----------------------------------");
            Logger.info(log, "\n");
            // Only isVisible decides: a dialog that is added but not visible returns false.
            return dialog != null && dialog.isVisible();
        } else {
            Logger.info(log, "\t\t\t\t\t\tDialog not showing...");
            Logger.info(log, "-----------------------------------       End       -----------------------------------");
            return false;
        }
    }

    public boolean checkActiveInternetViewShown(final Activity mActivity) {
        boolean mActiveInternetViewShown = false;
        if (mActivity == null)
            return mActiveInternetViewShown;
        try {

            // An activity that is not an AppCompatActivity throws ClassCastException here. So does
            // a fragment under either tag that is not an ActiveInternetDialog. Both are caught,
            // and the method returns false.
            AppCompatActivity mContext = (AppCompatActivity) (mActivity);
            // "InternetDialog" is looked up before "Dialog"; checkAlertDialogFragmentInLayout uses
            // the opposite order.
            activeInternetDialog = (ActiveInternetDialog) mContext.getSupportFragmentManager().findFragmentByTag("InternetDialog");
            if (activeInternetDialog == null)
                activeInternetDialog = (ActiveInternetDialog) mContext.getSupportFragmentManager().findFragmentByTag("Dialog");

            if (activeInternetDialog == null)
                return mActiveInternetViewShown;


            Logger.debug(log, "closeActiveInternetView 222222222 " + activeInternetDialog.isInLayout() + ", " + activeInternetDialog.isVisible() + ", " + activeInternetDialog.isAdded() + ", " + activeInternetDialog.isResumed());
            mActiveInternetViewShown = activeInternetDialog.isVisible();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mActiveInternetViewShown;
    }

    public boolean checkAlertDialogFragmentInLayout(Activity mActivity) {
        boolean isVisible = false;
        if (mActivity == null)
            return isVisible;
        try {
            AppCompatActivity mContext = (AppCompatActivity) (mActivity);
            // "Dialog" is looked up first here. Any exception is dropped without logging, and the
            // method returns false.
            activeInternetDialog = (ActiveInternetDialog) mContext.getSupportFragmentManager().findFragmentByTag("Dialog");
            if (activeInternetDialog == null)
                activeInternetDialog = (ActiveInternetDialog) mContext.getSupportFragmentManager().findFragmentByTag("InternetDialog");

            if (activeInternetDialog == null)
                return isVisible;
            Logger.debug(log, "checkAlertDialogFragmentInLayout 222222222 " + activeInternetDialog.isInLayout() + ", " + activeInternetDialog.isVisible() + ", " + activeInternetDialog.isAdded() + ", " + activeInternetDialog.isResumed());
            isVisible = activeInternetDialog.isVisible();
        } catch (Exception e) {
        }


        return isVisible;
    }

    /**
     * Dismisses only the dialog under "Dialog", whatever AppState.isNetworkDialogOpened holds;
     * that flag is only logged and is not changed. The isAdded check skips a fragment that is not
     * attached.
     */
    public void closeActiveDialogView(final Activity mActivity) {
        try {
            Logger.debug(log, "closeActiveDialogView 222222222 closeActiveDialogView " + AppState.isNetworkDialogOpened);

            AppCompatActivity mContext = (AppCompatActivity) mActivity;
            if (mContext != null) {
                ActiveInternetDialog activeInternetDialog = (ActiveInternetDialog) mContext.getSupportFragmentManager().findFragmentByTag("Dialog");
                if (activeInternetDialog != null && activeInternetDialog.isAdded()) {
                    Logger.debug(log, "closeActiveInternetView closeActiveDialogView 222222222");
                    activeInternetDialog.unregisterListener();
                    activeInternetDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeActiveInternetView(final Activity mActivity) {
        try {
            Logger.debug(log, "closeActiveInternetView 222222222 closeActiveInternetView isNetworkDialogOpened " + AppState.isNetworkDialogOpened);
            // Acts only while AppState.isNetworkDialogOpened is true, which setActiveInternetView
            // sets only for a "connect now" dialog with no second button. Both flags are cleared
            // only after a dialog is actually dismissed, so if none is found they stay set.
            if (AppState.isNetworkDialogOpened) {
                AppCompatActivity mContext = (AppCompatActivity) mActivity;
                if (mContext != null) {
                    ActiveInternetDialog activeInternetDialog = (ActiveInternetDialog) mContext.getSupportFragmentManager().findFragmentByTag("InternetDialog");
                    if (activeInternetDialog != null && activeInternetDialog.isAdded()) {
                        Logger.debug(log, "closeActiveInternetView closeActiveInternetView 222222222");
                        activeInternetDialog.unregisterListener();
                        activeInternetDialog.dismiss();
                        AppState.isNetworkDialogOpened = false;
                        AppState.mInternetDialogIsShown = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connected: closes the internet dialog, resets days15flag if it is stored, and passes this
     * listener to NetworkTimeManager only for a paid subscription. Disconnected: passes the
     * listener if the subscription is paid or the app is in the foreground; otherwise it only
     * marks the network dialog as needing to be shown.
     */
    public void onNetworkChanged(boolean isConnected, Activity mActivity) {
        try {
            activity = mActivity;
            if (isConnected) {
                closeActiveInternetView(mActivity);
                Logger.debug(log, "onNetworkChanged checkInternetConnection on");
                Logger.debug(log, "onNetworkChanged PaidSubscriptionIsAvailable " + SubscriptionState.PaidSubscriptionIsAvailable);
                // The flag is changed only if the key already exists, so a missing key is not
                // created.
                if (PreferenceData.getInstance().IsKeyContains("days15flag"))
                    PreferenceData.getInstance().setBooleanData("days15flag", false);
                if (SubscriptionState.PaidSubscriptionIsAvailable)
                    NetworkTimeManager.getInstance().setCallbackMethod(mActivity, this);

            } else {
                if (SubscriptionState.PaidSubscriptionIsAvailable) {
                    Logger.debug(log, "onNetworkChanged  PaidSubscriptionIsAvailable");
                    NetworkTimeManager.getInstance().setCallbackMethod(mActivity, this);
                } else {
                    if (AppState.IsAppInForeground) {
                        Logger.debug(log, "onNetworkChanged checkInternetConnection off 3333333333");
                        NetworkTimeManager.getInstance().setCallbackMethod(mActivity, this);
                    } else
                        SubscriptionState.isNetworkDialogNeedToShown = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActiveInternetView(Activity mContext, String mActiveInternetTittle, String planTittle,
                                      String mActiveInternetPlanContent, String mActiveInternetConnectBtn1Txt, String mActiveInternetConnectBtn2Txt, BaseListener mListener, int mScreenCode)
    {
        try {
            // The remembered dialog is dismissed and forgotten unless its result code is 110 or
            // 1045. In that case it stays open, but the field is reassigned below, so this object
            // no longer refers to it.
            if (activeInternetDialog != null) {
                // a dialog opened by a running timer screen stays open
                if (activeInternetDialog.getScreenResultCode() != 110
                        && activeInternetDialog.getScreenResultCode() != 1045) {
                    activeInternetDialog.dismiss();
                    activeInternetDialog = null;
                    AppState.mInternetDialogIsShown = false;
                } else {
                    Logger.debug(log, "Timer is running dialog shown here " + activeInternetDialog.getScreenResultCode());
                }

            }


            Logger.debug(log, "planTittle " + planTittle);
            // The plan title is kept only with the limit-exceeded title; any other title blanks
            // it. A null title throws here and is caught, so no dialog is shown.
            if (!(mActiveInternetTittle.equals(mContext.getString(R.string.al_limit_exceed_title)))) {
                planTittle = "";
            }


            String btn1Tittle = mActiveInternetConnectBtn1Txt;
            String btn2Tittle = mActiveInternetConnectBtn2Txt;
            Logger.debug(log, "setActiveInternetView 222222222 btn1Tittle " + btn1Tittle);
            // isNetworkDialogOpened becomes true only when the first button is "connect now" and
            // the second is null-like by isNullOrEmpty, which includes "null".
            // mInternetDialogIsShown is set only in that case and is not cleared in the other
            // branches.
            if (btn1Tittle.equals(mContext.getString(R.string.al_connect_now_btn))) {
                if (GeneralUtils.isNullOrEmpty(btn2Tittle)) {
                    AppState.isNetworkDialogOpened = true;
                    AppState.mInternetDialogIsShown = true;
                } else {
                    AppState.isNetworkDialogOpened = false;
                }
            } else {
                AppState.isNetworkDialogOpened = false;

            }

            Logger.debug(log, "setActiveInternetView 222222222");
            // These are static, so every ActiveInternetDialog shares them; each call overwrites
            // them before the new dialog is shown.
            ActiveInternetDialog.ActiveInternetTexts.mActiveInternetTittle = mActiveInternetTittle;
            ActiveInternetDialog.ActiveInternetTexts.mActiveInternetPlan = planTittle;
            ActiveInternetDialog.ActiveInternetTexts.mActiveInternetPlanContent = mActiveInternetPlanContent;
            ActiveInternetDialog.ActiveInternetTexts.mActiveInternetConnectBtn1Txt = btn1Tittle;
            ActiveInternetDialog.ActiveInternetTexts.mActiveInternetConnectBtn2Txt = btn2Tittle;

            AppCompatActivity activity = (AppCompatActivity) mContext;
            // For a destroyed activity nothing is shown, and mScreenCode keeps its earlier value.
            if (!activity.isDestroyed()) {
                activeInternetDialog = new ActiveInternetDialog();
                FragmentManager fragManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragManager.beginTransaction();
                activeInternetDialog.setInfoDialogButtonClickListener(mListener);
                activeInternetDialog.setScreenCode(mScreenCode);
                this.mScreenCode = mScreenCode;
                // Codes 1027 and 8201 use "InternetDialog", which closeActiveInternetView looks
                // up. All other codes use "Dialog", which closeActiveDialogView looks up.
                if (mScreenCode == 1027 || mScreenCode == 8201)
                    activeInternetDialog.show(activity.getSupportFragmentManager(), "InternetDialog");
                else
                    activeInternetDialog.show(activity.getSupportFragmentManager(), "Dialog");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void AppLastActiveTimeStamp(long mCurrentTimeStamp) {
        SubscriptionState.mCurrentTimeStamp = mCurrentTimeStamp;
    }

    /**
     * Returns 0 until setActiveInternetView has shown a dialog on an activity that was not
     * destroyed.
     */
    public int getScreenCode() {
        return mScreenCode;
    }
}
