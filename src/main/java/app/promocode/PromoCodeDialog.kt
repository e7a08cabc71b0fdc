/*
 * A full-screen dialog that cannot be cancelled asks a server whether this device has a free
 * offer, and stores that offer when the server grants it. When its view is created it sends a POST
 * with the device's Android ID and the app's version name, passing itself as the callback. The
 * reply comes back through OnSuccessResponse or OnErrorResponse. A valid reply goes through
 * setOfferPlan, which updates FreeSubsStore, preferences, the expiry notification and a file.
 * Every outcome then dismisses the dialog and reports to the host activity through RedeemListener.
 */
package app.promocode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.dialog.BaseDialogFragment
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.manager.LocalNotificationScheduler
import com.syvinor.tamilapp.subscription.utility.FreeSubsDataResponse
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.volley.VolleyRequestHelper
import subscription.SubscriptionState
import freesubs.FreeSubsStore
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

/**
 * Implementing VolleyCallback lets the request sent in onViewCreated deliver its result to the
 * three callback methods below.
 */
class PromoCodeDialog : BaseDialogFragment(), VolleyRequestHelper.VolleyCallback {

    val mDialogTag: String = "PromoCodeDialogFragment"
    var callbackListener: RedeemListener? = null
    var hostActivity: Activity? = null

    var isShown: Boolean = false

    /**
     * The host activity must implement this interface, because onAttach casts the attached context
     * to it.
     */
    interface RedeemListener {
        fun OnRedeemActivationSuccess(productId: String?)
        fun OnRedeemCloseButtonClicked()
        fun OnRedeemError(errorCode: String?)
    }

    /**
     * Stores the offer in FreeSubsStore before anything else, because OnSuccessResponse reads the
     * productId back from there after this returns. A missing "status" gives an empty string from
     * optString, so the offer counts as inactive.
     */
    private fun setOfferPlan(inAppResponse: JSONObject, responseData: FreeSubsDataResponse) {
        FreeSubsStore.freeSubsDataResponse = responseData

        val isFTUStatusActive = inAppResponse.optString("status") == "Active"
        Log.i(mDialogTag, "setOfferPlan isFTUStatusActive ---> $isFTUStatusActive")

        if (isFTUStatusActive) {
            SubscriptionState.PaidSubscriptionIsAvailable = true
            PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID")
            PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true)
            // The offer's end, which the expiry alarm and the boot receiver read.
            PreferenceData.getInstance().setTimeStamp("SubscriptionExpiryTimestamp", responseData.expiryTimeStamp)
            PreferenceData.getInstance().setStringData("SubscriptionCurrentPlan", responseData.productId)
            // Runs after the expiry timestamp and current plan are saved, so registration follows
            // those writes.
            LocalNotificationScheduler.getInstance().SubscriptionExpNotifyRegistration(hostActivity)
        }
        // Written whether or not the offer is active, so an inactive reply sets subscribeUserKey
        // to false and still clears freeUserKey.
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", isFTUStatusActive)
        PreferenceData.getInstance().setBooleanData("freeUserKey", false)

        Log.i(mDialogTag, "setOfferPlan inAppResponse.toString() ---> $responseData")

        // The raw offer JSON is written to the file in both the active and inactive case.
        FileManager.getInstance().writeSubscriptionTSFile(inAppResponse.toString())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement RedeemListener, this cast throws a ClassCastException and
        // attaching fails.
        callbackListener = context as RedeemListener?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = requireActivity()
        setStyle(STYLE_NO_FRAME, R.style.MY_DIALOG)
    }

    override fun onStart() {
        try {
            dialog!!.window!!.setWindowAnimations(0)
            super.onStart()
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With cancelling off, back presses and outside taps do not close the dialog, so it
            // closes only through the response callbacks.
            dialog!!.setCancelable(false)
            if (dialog != null) {
                dialog!!.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_promocode, container, false)
    }

    @SuppressLint("HardwareIds")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val androidID: String
        // The Android ID is cached on first read, so every later request sends the stored value.
        androidID = if (PreferenceData.getInstance().IsKeyContains("androidId")) {
            PreferenceData.getInstance().getStringData("androidId")
        } else {
            val aid = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
            PreferenceData.getInstance().setStringData("androidId", aid)
            aid
        }

        var mPackageInfo: PackageInfo? = null
        try {
            mPackageInfo = if (hostActivity != null) {
                hostActivity!!.packageManager.getPackageInfo(hostActivity!!.packageName, 0)
            } else {
                null
            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val versionName = mPackageInfo!!.versionName
        // Request code 13 goes with the request, and this fragment receives the result.
        VolleyRequestHelper.getInstance().StringTrialPeriodPOSTRequest(
            "https://kidsongs.example/kidsong/languageytapirequest.php?", androidID, versionName, this, 13
        )
    }

    override fun OnSuccessResponse(response: String?, requestCode: Int) {
        Log.d("OnSuccessResponse", "response $response")
        try {
            Log.d(mDialogTag, "response $response")
            if (GeneralUtils.isJSONValid(response)) {
                val jsonObject = JSONObject(response)
                // optInt returns 0 when "status_code" is absent, so a reply without it takes the
                // close path.
                val statusCode = jsonObject.optInt("status_code")
                if (statusCode == 200) {

                    val freeSubscription = jsonObject.optJSONArray("freeSubscription")
                    // Only the first entry of the freeSubscription array is used, and any further
                    // entries are ignored.
                    val jsonObject1 = freeSubscription.optJSONObject(0)
                    val responseData: FreeSubsDataResponse = Gson().fromJson(
                        jsonObject1.toString(),
                        FreeSubsDataResponse::class.java
                    )
                    setOfferPlan(jsonObject1, responseData)

                    dismiss()
                    // The product ID passed to the host comes from the store value that
                    // setOfferPlan set just before.
                    callbackListener!!.OnRedeemActivationSuccess(FreeSubsStore.freeSubsDataResponse?.productId)
                } else {
                    dismiss()
                    callbackListener!!.OnRedeemCloseButtonClicked()
                }

            } else {
                dismiss()
                callbackListener!!.OnRedeemCloseButtonClicked()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            dismiss()
            callbackListener!!.OnRedeemCloseButtonClicked()
        }

    }

    override fun OnErrorResponse(errorCode: Int) {
        Log.d(mDialogTag, "OnErrorResponse ")
        this.dismiss()
        if (callbackListener != null) {
            // Only this one code reaches OnRedeemError, as a string, so 201911 becomes "201911".
            // Any other code is reported as a close. The dialog is dismissed first in either case.
            if (errorCode == 201911) {
                callbackListener?.OnRedeemError("" + errorCode)
            } else {
                callbackListener?.OnRedeemCloseButtonClicked()
            }
        }
    }

    /**
     * Returns 0 without dismissing the dialog or calling the listener.
     */
    override fun OnTimeOutResponse(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
