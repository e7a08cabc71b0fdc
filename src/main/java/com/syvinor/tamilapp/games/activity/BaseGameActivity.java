/*
 * Shared base for the game screens that turns date/time and network changes into subscription
 * flags and closes the subscription internet view. OnNetworkChanged acts only for subscribed users
 * whose app is not user-owned. In the foreground, coming back online closes the internet view. In
 * the background, the network dialog is marked to be shown. onActivityResult passes result code
 * 20184 on for users who are not subscribed, and onResume can close the internet view after a
 * one-second delay.
 */
package com.syvinor.tamilapp.games.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syvinor.tamilapp.activity.AppBaseActivity;
import com.syvinor.tamilapp.games.Utility.ThreadUtils;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.SharedComponentsManager;

import localization.LanguageUtils;
import appstate.AppState;
import subscription.SubscriptionState;

public abstract class BaseGameActivity extends AppBaseActivity {

    /**
     * Private to this class: cleared when the network returns while in the foreground, and
     * consumed by onResume.
     */
    private boolean isNetworkDialogNeedToClose = false;
    @Override
    public void OnDateTimeChanged() {
        // A date/time change flags the network dialog only when no paid subscription is available.
        if (!SubscriptionState.PaidSubscriptionIsAvailable) {
            SubscriptionState.isNetworkDialogNeedToShown = true;
        }
    }

    @Override
    public void OnNetworkChanged(boolean isOnline) {
        super.OnNetworkChanged(isOnline);

        if (!LanguageUtils.isUserOwnedApp() && LanguageUtils.isSubscribedUser()) {
            if (AppState.IsAppInForeground) {
                if (isOnline) {
                    SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
                    isNetworkDialogNeedToClose = false;
                } else {
                    SubscriptionState.isNetworkDialogNeedToShown = false;
                }
            }else {
                SubscriptionState.isNetworkDialogNeedToShown = LanguageUtils.isSubscribedUser() || SubscriptionState.PaidSubscriptionIsAvailable;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (20184 == resultCode) {
            if (!LanguageUtils.isSubscribedUser()) {
                ActivityNavigator.getInstance().setActivityResult(BaseGameActivity.this, 20184, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isNetworkDialogNeedToClose) {
            isNetworkDialogNeedToClose = false;
            // The flag is cleared before scheduling so each set causes one close, which runs on
            // the UI thread 1000 ms later.
            ThreadUtils.invokeOnUiThread(() -> {
                SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
            },1000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
