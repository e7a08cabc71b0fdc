/*
 * Runs a Spotify authorization-code login behind a custom ads screen and an optional
 * parental-control check, then returns the result to the calling activity. onCreate embeds the ads
 * fragment. A debounced ads-button press calls callParentalDialog with 20200, which reaches
 * parentalResult either directly or through the parental dialog's submit. parentalResult checks
 * connectivity and then calls LoginSpotify, which finishes at once, asks for the Spotify app, or
 * opens the authorization screen under 20201. onActivityResult returns the code, or retries until
 * the third failed response, when it shows a failure dialog.
 */
package com.syvinor.tamilapp.spotify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.dialog.CustomAdsDialog
import com.syvinor.tamilapp.dialog.ParentalControlDialog2
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.VideoLibrary
import launcher.ExternalAppLauncher
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationResponse
import callbacks.BaseListener
import logging.Logger
import ui.resources.ViewIds
import spotifyremote.SpotifyUtils

class SpotifyLoginActivity : AppBaseActivity(), CustomAdsDialog.CustomAdsListener, ParentalControlDialog2.DialogListener, View.OnTouchListener, BaseListener {
    /**
     * Counts failed authorization responses in the current round; the ads button resets it to 0
     * before each new round.
     */
    private var spotifyLoginAttemptCount = 0
    /**
     * Time of the last accepted ads-button press, on the elapsedRealtime clock. It starts at
     * construction, so presses within 600 ms of creation are ignored.
     */
    private var mPrevTime: Long = SystemClock.elapsedRealtime()

    /**
     * Reports RESULT_CANCELED to the caller; the ads close button also ends the activity through
     * here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        val TAG = "SpotifyLoginActivity"
    }

    /**
     * Without plist data it redirects to the splash screen and returns before setContentView, so
     * no layout or ads fragment is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (VideoLibrary.getInstance().plistData == null) {
            ActivityNavigator.getInstance().reDirectSplashActivity(this, null)
            return
        }
        setContentView(R.layout.activity_spotify_login_auth)
        showCustomAdsDialog()
    }

    private fun LoginSpotify() {
        Logger.debug(
            TAG,
            "SpotifyMedia isSpotifyInstalled:" + SpotifyUtils.isSpotifyInstalled(this)
        )
        if (SpotifyUtils.isSpotifyInstalled(this)) {
            // A stored refresh token ends the flow with RESULT_OK and an empty accessCode extra;
            // only a missing value starts a new login.
            val refreshToken =
                PreferenceData.getInstance().getStringData(getString(R.string.saved_refresh_token_key))
            if (null == refreshToken) {
                // The overlay consumes touches through onTouch and the window flag blocks input;
                // both stay in place during retries until onActivityResult clears them.
                findViewById<RelativeLayout>(ViewIds.id_spotify_progress_lyt).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.id_spotify_progress_lyt).setOnTouchListener(
                    this
                )
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                openLoginSpotify()
            } else {
                val resultIntent = Intent()
                resultIntent.putExtra("accessCode", "")
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        } else {
            // Request code 20202 returns to OnDialogDownloadBtnClickListener, which opens or
            // downloads the app by its package name.
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                this,
                getString(R.string.al_spotify_app_required_title), "",
                getString(R.string.al_spotify_app_required_msg),
                resources.getString(R.string.al_temp_cancel_btn),
                resources.getString(R.string.spotify_install_btn),
                this, 20202
            )
        }
    }

    /**
     * Submit hands back the request code given to setDialogListener, so a passed check resumes in
     * parentalResult.
     */
    override fun OnSubmitBtnClickListener(requestCode: Int) {
        parentalResult(requestCode)
    }

    /**
     * Cancelling the parental check sets no result and starts no login.
     */
    override fun OnCancelBtnClickListener(requestCode: Int) {}
    override fun OnDialogDownloadBtnClickListener(requestCode: Int) {
        when (requestCode) {
            20202 -> {
                val packageName = resources.getString(R.string.spotify_app_package_name)
                ExternalAppLauncher.openOrDownloadOtherAppNavigation(this, packageName);
            }
        }
    }

    /**
     * Close removes the ads fragment if it is found, then backs out with RESULT_CANCELED. Any
     * other press goes through the 600 ms debounce.
     */
    override fun OnCustomAdsBtnClicked(isClose: Boolean, customAdsDisplayDialog: CustomAdsDialog) {
        if (isClose) {
            val customAds =
                supportFragmentManager.findFragmentByTag(CustomAdsDialog.TAG)
            if (null != customAds) {
                supportFragmentManager.beginTransaction().remove(customAds).commit()
            }
            onBackPressed()
            return
        }
        val mInterval: Long = 600
        val time = SystemClock.elapsedRealtime()
        // Example: with mPrevTime 1000, a press at 1500 (500 ms) is ignored; a press at 1700 (700
        // ms) starts a round and sets mPrevTime to 1700.
        if (time - mPrevTime > mInterval) {
            spotifyLoginAttemptCount = 0
            callParentalDialog(20200)
            mPrevTime = time
        }
    }

    private fun callParentalDialog(requestCode: Int) {
        // A stored value of 0 skips the dialog. Any other value shows the shared dialog; if that
        // dialog is null, nothing happens.
        if (PreferenceData.getInstance().getData("parental_control") == 0) {
            parentalResult(requestCode)
        } else {
            val parentalControlFragment =
                SharedComponentsManager.getInstance().parentalControlDialog
            val ft = supportFragmentManager
            if (null != parentalControlFragment) {
                parentalControlFragment.show(ft, "ParentalControlFragment")
                parentalControlFragment.setDialogListener(this, requestCode)
            }
        }
    }

    private fun parentalResult(requestCode: Int) {
        // check if parental control or no do spotify accessToken
        when (requestCode) {
            // Only 20200 is handled; other request codes do nothing.
            20200 -> {
                val isInternetAvailable =
                    NetworkUtils.getInstance().checkInternetConnection(AppController.getInstance())
                // The offline dialog gets request code 1029 and a null listener, so nothing
                // resumes the login from it.
                if (!isInternetAvailable) {
                    SharedComponentsManager.getInstance().subscriptionValidation
                        .setActiveInternetView(
                            this,
                            getString(R.string.al_spotify_internet_required_title),
                            "",
                            getString(R.string.al_spotify_internet_required_msg),
                            getString(R.string.al_temp_ok_btn),
                            "",
                            null,
                            1029
                        )
                    return
                } else {
                    LoginSpotify()
                }
            }
        }
    }

    /**
     * Requests a CODE-type response; the result arrives in onActivityResult under request code
     * 20201.
     */
    fun openLoginSpotify() {
        AuthorizationClient.openLoginActivity(
            this, 20201,
            SpotifyAuth.getAuthenticationRequest(AuthorizationResponse.Type.CODE, this)
        )
    }

    /**
     * Returns true to consume every touch on the progress overlay while login runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    /**
     * replace swaps out any fragment already in id_custom_ads_lyt, so repeated calls leave a
     * single ads fragment there.
     */
    fun showCustomAdsDialog() {
        val customAdsDialog: Fragment = CustomAdsDialog()
        val bundle = Bundle()
        bundle.putInt("isSpotifyAdFlag", 2)
        customAdsDialog.arguments = bundle
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.id_custom_ads_lyt, customAdsDialog)
        fragmentTransaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (20201 == requestCode) {
            val response = AuthorizationClient.getResponse(resultCode, intent)
            Logger.debug(
                TAG,
                "ActivityResultFor response = " + response + " ,Code::" + response.code + ", Error::" + response.error
            )
            Logger.debug(
                TAG,
                "ActivityResultFor spotifyLoginAttemptCount=$spotifyLoginAttemptCount"
            )

            // A non-empty code restores touch input and returns the code under accessCode with
            // RESULT_OK.
            if (null != response.code && response.code.isNotEmpty()) {
                findViewById<RelativeLayout>(ViewIds.id_spotify_progress_lyt).visibility =
                    View.GONE
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                val resultIntent = Intent()
                resultIntent.putExtra("accessCode", response.code)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            } else {
                // Pre-increment: the first and second failures (count 1, 2) reopen the login; the
                // third (count 3) gives up and shows the failure dialog.
                if (++spotifyLoginAttemptCount > 2) {
                    findViewById<RelativeLayout>(ViewIds.id_spotify_progress_lyt).visibility =
                        View.GONE
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                        this,
                        getString(R.string.al_spotify_app_connect_failed_title), "",
                        getString(R.string.al_spotify_app_connect_failed_msg),
                        getString(R.string.al_temp_ok_btn),
                        "",
                        null,
                        1029
                    )
                } else {
                    openLoginSpotify()
                }
            }
        }
    }
}
