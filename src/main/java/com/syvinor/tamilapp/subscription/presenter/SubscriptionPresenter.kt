/*
 * Wraps Google Play Billing for a single one-time (INAPP) product, with this object acting as both
 * the connection listener and the purchase listener. init builds the BillingClient and connects; a
 * successful setup runs querySkuDetails, which caches the returned ProductDetails and passes the
 * first one to the callback on the UI thread. launchSubscription then starts the purchase flow for
 * that first cached product, and onPurchasesUpdated verifies, acknowledges and reports the result.
 * restoreHistory reports owned purchases, and destroy releases the client and clears the shared
 * lists, so init must come before every other call.
 */
package com.syvinor.tamilapp.subscription.presenter

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.syvinor.tamilapp.subscription.model.SubsProductObj
import billing.ButtonClickListener
import logging.Logger

class SubscriptionPresenter(
    context: Activity?,
    callback: ButtonClickListener?,
) : BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Needed to launch the billing flow and to post product delivery to the UI thread; once
     * destroy nulls it, both steps do nothing.
     */
    var context: Activity? = context
    /**
     * Created only in init, so launchSubscription, restoreHistory and startConnection do nothing
     * before init or after destroy.
     */
    private var billingClient: BillingClient? = null
    var callback: ButtonClickListener? = callback
    val subsProductObjs = ArrayList<SubsProductObj>()

    /**
     * Filled by querySkuDetails with no deduplication, so each successful query appends the
     * product again; launchSubscription and loadProducts read only index 0.
     */
    val productDetailsObjs: MutableList<ProductDetails> =
        ArrayList<ProductDetails>()

    /**
     * Nothing reconnects here; the next querySkuDetails call reconnects when the client is not
     * ready.
     */
    override fun onBillingServiceDisconnected() {
    }

    /**
     * Handles every non-OK purchase result, including user cancellation, only by hiding the
     * progress bar; the code itself is just logged.
     */
    private fun handlingResponseCode(responseCode: Int?) {
        callback?.hideProgressBar()
        Logger.log("SubscriptionPresenter111", "handlingResponseCode $responseCode")
    }

    private fun startConnection() {
        Logger.log("SubscriptionPresenter111", "startConnection")
        billingClient?.startConnection(this)
    }

    /**
     * Ends the connection before dropping references; after this the presenter needs init again to
     * do anything.
     */
    fun destroy() {
        billingClient?.endConnection()
        billingClient = null
        callback = null
        context = null
        subsProductObjs.clear()
        productDetailsObjs.clear()
    }

    /**
     * Does nothing when context is null; the listener is set to this object, so purchase results
     * come back to onPurchasesUpdated.
     */
    fun init() {
        context?.let { context ->
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build()
            startConnection()
        }

    }

    /**
     * Depends on a prior successful querySkuDetails: with an empty productDetailsObjs, index 0
     * throws IndexOutOfBoundsException, which is only logged, and no flow starts.
     */
    fun launchSubscription() {


        try {
            val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsObjs[0])
                .build()
            val productDetailsParamsList =
                listOf(productDetailsParams)

            val billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

            context?.let {
                billingClient?.launchBillingFlow(
                    it,
                    billingFlowParams
                )
            }

        } catch (e: Exception) {
            Logger.log("SubscriptionPresenter111", "launchSubscription:: ${e.localizedMessage} ")
        }


    }

    /**
     * A failed setup skips the product query and goes straight to checkTimeStamp.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult?.responseCode == BillingResponseCode.OK) {
            //Querying SKU
            querySkuDetails()
        } else {
            callback?.checkTimeStamp()
        }
    }

    /**
     * Acknowledges a newly purchased item if needed, then reports the purchases to the callback.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        if (billingResult?.responseCode == BillingResponseCode.OK) {
            if (purchases != null && purchases.isNotEmpty()) {
                // Only the first purchase in the list is examined.
                val purchase = purchases[0]
                // State 1 is the library's PURCHASED value, so pending purchases (state 2) are
                // neither acknowledged nor reported.
                if (purchase.purchaseState == 1) {
                    // A purchase with a bad signature stops here, with no acknowledgement and no
                    // productSubscribed.
                    if (!isSignatureValid(purchase)) {
                        Logger.log(
                            "SubscriptionPresenter111",
                            "Invalid signature. Check to make sure your " +
                                    "public key is correct."
                        )
                        callback?.hideProgressBar()
                        return
                    }

                    // Play refunds purchases that are never acknowledged. productSubscribed runs
                    // inside the acknowledgement callback whatever its response code, so the
                    // purchase is reported even if acknowledgement fails.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                        acknowledgePurchaseParams.setPurchaseToken(purchase.purchaseToken)
                        Logger.log(
                            "SubscriptionPresenter111",
                            "onPurchasesUpdated:: params ${acknowledgePurchaseParams}"
                        )
                        billingClient?.acknowledgePurchase(
                            acknowledgePurchaseParams.build()
                        ) { billingResult ->
                            Logger.log(
                                "SubscriptionPresenter111",
                                "onPurchasesUpdated:: onAcknowledgePurchaseResponse ${billingResult?.responseCode}, ${billingResult.debugMessage}"
                            )
                            callback?.productSubscribed(purchases)
                        }
                    } else {
                        callback?.productSubscribed(purchases)
                    }
                }

            }

        } else {
            handlingResponseCode(billingResult.responseCode)
        }
    }


    fun querySkuDetails() {
        // After reconnecting this returns without querying; the query runs once
        // onBillingSetupFinished sees OK.
        if (billingClient == null || billingClient?.isReady == false) {
            startConnection()
            return
        }

            // One hard-coded one-time product, so the first result is the only one that
            // launchSubscription and loadProducts use.
            var productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.syvinor.tamilapp.unlimited_access")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
            )


            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build()

            billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    if (productDetailList.isNotEmpty()) {
                        productDetailsObjs.addAll(productDetailList)
                        // loadProducts is posted to the Activity's UI thread, while checkTimeStamp
                        // below runs directly in this listener for every result, including errors
                        // and empty lists.
                        context?.let { context ->
                            context.runOnUiThread(Runnable { // Stuff that updates the UI
                                productDetailsObjs.let {
                                    callback?.loadProducts(
                                        it[0],
                                    )
                                }
                            })

                        }
                    }
                }
                callback?.checkTimeStamp()
            }
    }

    fun restoreHistory() {
        // The list goes to queryPurchaseRecord whatever the response code is, so an error still
        // reaches the callback as the list the library returned.
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult, mutableList ->
            Logger.log(
                "SubscriptionPresenter111",
                "restoreHistory:: queryPurchasesAsync ${billingResult.responseCode}, ${billingResult.debugMessage}"
            )
            Logger.log(
                "SubscriptionPresenter111",
                "restoreHistory:: mutableList:: ${mutableList.size}, ${billingResult}"
            )

            callback?.queryPurchaseRecord(mutableList)
        }
    }

    /**
     * Verification runs locally in SignatureVerifier, using the purchase's original JSON and its
     * signature.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return SignatureVerifier.verifyPurchase(purchase.originalJson, purchase.signature)
    }

    companion object {
        const val TAG = "SubscriptionPresenter111"
    }
}
