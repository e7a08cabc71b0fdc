/*
 * Hosts the purchase screen: one of three fragments is put in the container (buy, subscription
 * purchase or purchased), chosen by an intent extra, and billing events from the presenter are
 * passed on to them. init reads the extras, adds the first fragment, sets up the back button and
 * starts the presenter. The buy and restore buttons set buyBtnClicked and then share one gate
 * (network, then parental control) that ends in a history restore. The purchase record that comes
 * back either starts a subscription, shows a restore alert or switches to the purchased fragment.
 * mProductDetails, filled by loadProducts, is what a purchase is matched against.
 */
package com.syvinor.tamilapp.subscription.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.promocode.PromoCodeDialog
import androidx.core.content.ContextCompat
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.dialog.ParentalControlDialog2
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.LocalNotificationScheduler
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.subscription.presenter.SubscriptionPresenter
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils as ViewUtils
import callbacks.BaseListener
import callbacks.SettingsCallbackListener
import logging.Logger
import localization.LanguageUtils
import purchase.BuyFragment
import purchase.PurchasedFragment
import purchase.SubPurchaseFragment
import subscription.SubscriptionState
import ui.resources.ViewIds
import billing.BillingListener
import billing.ButtonClickListener
import org.json.JSONObject

class SubscriptionActivity :
    AppBaseActivity(),
    BaseListener,
    SettingsCallbackListener,
    ParentalControlDialog2.DialogListener,
    ButtonClickListener,
    BillingListener,
    PromoCodeDialog.RedeemListener {

    companion object {
        const val TAG = "NewWelcomeScreenActivity"
    }

    private val CURRENCY_UNIT = 1000000F
    /**
     * Starts as the buy screen; init replaces it with the "backstack_activity_ref" extra when that
     * extra is present.
     */
    private var screenType = 30100
    /**
     * When true, onBackPressed finishes the activity; when false, back presses are ignored.
     * productSubscribed sets it to true.
     */
    private var backDisable = false
    /**
     * Records which button started the flow, so that queryPurchaseRecord knows what to do when the
     * purchase history is empty.
     */
    private var buyBtnClicked = false

    /**
     * Stays null until loadProducts runs. While it is null, the productId check in
     * productSubscribed cannot match, so no purchase is stored.
     */
    private var mProductDetails: ProductDetails? = null

    private var presenter: SubscriptionPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        init()
    }

    // 30100: buy screen, 30101: subscription purchase screen, 30102: purchased screen
    private fun addFragment(fragmentType: Int) {
        // A transaction is never started on an activity that is finishing or already gone. For any
        // type other than the three listed, the transaction is begun but never committed.
        if (isFinishing || isDestroyed) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        when (fragmentType) {
            30100 -> {
                val subscriptionFragment = BuyFragment()
                transaction.add(R.id.container, subscriptionFragment).commitAllowingStateLoss()
            }

            30101 -> {
                ViewUtils.showHideView(backBtn(), backDisable)
                // The subscription purchase screen shows a close icon; productSubscribed puts the
                // back icon back after a purchase.
                backBtn().background = ContextCompat.getDrawable(this, R.drawable.ic_close_normal)
                val subscriptionFragment = SubPurchaseFragment()
                transaction.add(R.id.container, subscriptionFragment).commitAllowingStateLoss()
            }

            30102 -> {
                ViewUtils.showHideView(backBtn(), backDisable)
                val subscriptionFragment = PurchasedFragment()
                transaction.add(R.id.container, subscriptionFragment).commitAllowingStateLoss()
            }

            else -> {}
        }
    }

    private fun backBtn(): ImageView {
        return findViewById(ViewIds.id_ch_back)
    }

    private fun init() {
        // containsKey is checked first, which is why the !! after it cannot hit a missing key.
        if (intent?.extras?.containsKey("backstack_activity_ref") == true) {
            screenType = intent?.extras?.getInt("backstack_activity_ref")!!
        }
        if (intent?.extras?.containsKey("disable_back_btn") == true) {
            backDisable = intent?.extras?.getBoolean("disable_back_btn")!!
        }

        // Every time this screen opens, the previous session is marked as not paid.
        PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", false)
        // onCreate already runs on the main thread, so the fragment is added right away and not
        // posted for later.
        runOnUiThread {
            addFragment(screenType)
        }

        val height = LayoutParamsHelper.iconSize()

        // The back button is sized from the shared icon size. For an icon size of 100, the two 0.8
        // arguments give 80 and the two 0.1 arguments give 10; the remaining arguments are 0.
        LayoutParamsHelper.initParams(
            backBtn(),
            (height * 0.8f).toInt(),
            (height * 0.8f).toInt(),
            0,
            (height * 0.1).toInt(),
            0,
            (height * 0.1).toInt()
        )
        backBtn().setOnClickListener {
            SoundUtils.playSound(R.raw.gamebuttonclicked)
            onBackPressed()
        }

        // The presenter starts last, after the fragment and the back button are set up; its
        // results come back through the listener methods of this activity.
        presenter = SubscriptionPresenter(this, this)
        presenter?.init()
    }

    /**
     * super is not called, so the system back action never runs here. Back only does something
     * once backDisable is true, and then it closes the screen.
     */
    override fun onBackPressed() {
        if (backDisable) {
            finish()
        }
    }

    override fun queryPurchaseRecord(purchases: MutableList<Purchase>?) {
        // An empty list means no purchase was found. After buy, a subscription is launched. After
        // restore, the spinner is hidden and an info alert with request code 1029 is shown, with
        // no listener. A non-empty list goes to productSubscribed.
        if (purchases != null && purchases.size == 0) {
            if (buyBtnClicked) {
                presenter?.launchSubscription()
            } else {
                runOnUiThread {
                    hideProgressBar()
                    SharedComponentsManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(
                            this,
                            getString(R.string.al_info_title),
                            "",
                            getString(R.string.restore_alert_message),
                            getString(R.string.al_temp_ok_btn), "",
                            null, 1029
                        )
                }
            }
        } else {
            productSubscribed(purchases)
        }
    }

    /**
     * The price goes to whichever of the two priced fragments is on top in the container; the
     * purchased fragment receives nothing.
     */
    override fun loadProducts(obj: ProductDetails) {
        mProductDetails = obj
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currentFragment is BuyFragment) {
            currentFragment.updatePrice(obj)
        } else if (currentFragment is SubPurchaseFragment) {
            currentFragment.updatePrice(obj)
        }
    }

    /**
     * Only the first purchase is looked at. Its JSON productId must equal the loaded product's id,
     * and the app must not be owned, before the purchase is saved in preferences.
     */
    override fun productSubscribed(purchases: MutableList<Purchase>?) {
        hideProgressBar()

        if (purchases!!.size > 0) {
            if (!LanguageUtils.isUserOwnedApp()) {
                val jsonObject = JSONObject(purchases[0].originalJson)
                if (jsonObject.optString("productId") == mProductDetails?.productId) {
                    PreferenceData.getInstance().setBooleanData("user_buy_this_product", true)
                    PreferenceData.getInstance().setStringData("productDetails", purchases[0].originalJson)

                    // For a user who is already subscribed, the subscribe flag is cleared, the
                    // free flag is set and the free-subscription notification is cancelled.
                    if (LanguageUtils.isSubscribedUser()) {
                        SubscriptionState.PaidSubscriptionIsAvailable = false
                        PreferenceData.getInstance().setBooleanData(
                            "subscribeUserKey",
                            false
                        )
                        PreferenceData.getInstance().setBooleanData(
                            "freeUserKey",
                            true
                        )
                        LocalNotificationScheduler.getInstance()
                            .cancelFreeSubsNotification(this)
                    }
                }
            }

            // This runs for any non-empty list, even when the productId did not match. Setting
            // backDisable lets back close the screen once the purchased fragment is shown.
            runOnUiThread {
                supportFragmentManager.popBackStack()

                if (screenType == 30101) {
                    backBtn().background = ContextCompat.getDrawable(this, R.drawable.yt_back)
                }
                backDisable = true
                addFragment(30102)
            }

        }
    }

    override fun onButtonClicked(id: Int) {

    }

    override fun onSubscribed(obj: ProductDetails) {
        Logger.log(TAG, "onSubscribed  ---> ")
    }

    /**
     * There are three exits: with no connection, a "try again" alert is shown with this activity
     * as listener; with parental control on, the PIN dialog is shown; otherwise the spinner is
     * shown and the history is restored.
     */
    private fun buyBtnClick() {
        if (!NetworkUtils.getInstance()
                .checkInternetConnection(AppController.getInstance())
        ) {
            SharedComponentsManager
                .getInstance()
                .getSubscriptionValidation()
                .setActiveInternetView(
                    this,
                    getString(R.string.al_act_internet_req_title),
                    "",
                    getString(R.string.al_internet_req_try_again_msg),
                    getString(R.string.al_temp_ok_btn), "",
                    this, 1029
                )
        } else if (PreferenceData.getInstance().getData("parental_control") == 1) {
            val parentalControlDialog = SharedComponentsManager
                .getInstance()
                .getParentalControlDialog()
            val fragmentManager = supportFragmentManager
            // If the shared dialog is null, nothing happens and no spinner is shown.
            if (parentalControlDialog != null) {
                parentalControlDialog.show(fragmentManager, "ParentalControlFragment")
                // 100 identifies the parental control dialog in OnSubmitBtnClickListener
                parentalControlDialog.setDialogListener(
                    this,
                    100
                )
            }
        } else {
            showProgressBar()
            presenter?.restoreHistory()
        }
    }

    /**
     * When the connection comes back, any open internet-required alert is closed.
     */
    override fun OnNetworkChanged(m_boolean: Boolean) {
        super.OnNetworkChanged(m_boolean)
        if (m_boolean) {
            SharedComponentsManager
                .getInstance()
                .getSubscriptionValidation()
                .closeActiveInternetView(this)
        }
    }

    override fun OnDialogDownloadBtnClickListener(requestCode: Int) {

    }

    override fun OnSubmitBtnClickListener(requestCode: Int) {
        // This continues the same path as the last branch of buyBtnClick. buyBtnClicked still
        // holds which button started it.
        if (requestCode == 100) {
            showProgressBar()
            presenter?.restoreHistory()
        }
    }

    override fun OnCancelBtnClickListener(requestCode: Int) {

    }

    override fun restoreBtnClicked() {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        // The flag has to be set before buyBtnClick, because queryPurchaseRecord reads it later.
        buyBtnClicked = false
        Logger.log(TAG, "restoreBtnClicked  ---> ")
        buyBtnClick()
    }

    override fun buyBtnClicked() {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        Logger.log(TAG, "buyBtnClicked  ---> ")
        buyBtnClicked = true
        buyBtnClick()
    }

    override fun checkTimeStamp() {
        Logger.log(TAG, "restoreHistory checkTimeStamp  ---> ")
        // The device's offer (free subscription) record and its time stamps come from the server.
        runOnUiThread {
            // A DialogFragment shown after the state has been saved throws IllegalStateException,
            // so in that case the promo dialog is skipped.
            if (!supportFragmentManager.isStateSaved) {
                PromoCodeDialog().show(supportFragmentManager, "PromoCodeDialogFragment")
            }
        }
    }

    override fun OnRedeemActivationSuccess(productId: String?) {
        Logger.log(TAG, "OnRedeemActivationSuccess $productId")
        // An active offer lets the user in like a subscription.
        if (LanguageUtils.isSubscribedUser()) {
            finishScreen()
        }
    }

    override fun OnRedeemCloseButtonClicked() {
    }

    override fun OnRedeemError(errorCode: String?) {
        Logger.log(TAG, "OnRedeemError $errorCode")
    }

    override fun continueBtnClicked() {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        Logger.log(TAG, "continueBtnClicked  ---> ")
        finishScreen()
    }

    /**
     * The result goes back through ActivityNavigator with code 20183 and NextScreen 20185, plus
     * three true flags.
     */
    private fun finishScreen() {
        val intent = Intent()
        intent.putExtra("NextScreen", 20185)
        intent.putExtra("ScreenOpenFrom", true)
        intent.putExtra("screenFrom", true)
        intent.putExtra("freeTrial", true)
        ActivityNavigator.getInstance().setActivityResult(
            this,
            20183,
            intent
        )
    }

    override fun showProgressBar() {
        Logger.log(TAG, "showProgressBar ---> ")
        // Billing callbacks can call this from any thread; posting the change keeps every view
        // change on the main thread.
        runOnUiThread {
            progressWheel().visibility = View.VISIBLE
        }
    }

    override fun hideProgressBar() {
        Logger.log(TAG, "hideProgressBar  ---> ")
        runOnUiThread {
            progressWheel().visibility = View.GONE
        }
    }

    private fun progressWheel(): ProgressWheel {
        return findViewById(ViewIds.progress_center)
    }
}
