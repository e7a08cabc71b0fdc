/*
 * Shows the purchase popup: it inflates its layout, sends buy and restore taps to the attached
 * BillingListener, and fills in prices when product details arrive. Its progress wheel runs from
 * view creation until updatePrice, which reads views through requireView and so needs a created
 * view.
 */
package purchase

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.ProductDetails
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.fragment.BaseFragment
import ui.resources.ViewIds
import billing.BillingListener
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class SubPurchaseFragment : BaseFragment() {


    private var btnListener: BillingListener? = null
    /**
     * Store prices arrive in micros, and dividing by this gives whole currency units.
     */
    private val CURRENCY_UNIT = 1_000_000f
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A context that is not a BillingListener leaves the listener null, so taps are
            // dropped.
            btnListener = context as BillingListener
        } catch (e: ClassCastException) {

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.sub_purchase_popupscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ProgressWheel>(ViewIds.progress_bar_btn_alert)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.sub_buy_btn)!!.setOnClickListener {
            btnListener?.buyBtnClicked()
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.sub_restore_button)!!.setOnClickListener {
            btnListener?.restoreBtnClicked()
        }
    }


    fun updatePrice(offer: ProductDetails) {
        var formattedPrice: String
        val pricedetails = offer.oneTimePurchaseOfferDetails?.priceAmountMicros

        // Shown price is twice the actual offer price
        val value: Float? = pricedetails?.div(CURRENCY_UNIT)?.times(2)
        requireView().findViewById<ProgressWheel>(ViewIds.progress_bar_btn_alert)?.visibility = View.GONE



        // Throws when the product has no one-time offer, after the wheel is already hidden and
        // before any price text is set.
        val priceCurrencyCode = offer.oneTimePurchaseOfferDetails?.priceCurrencyCode!!
        priceCurrencyCode.let { countryCode ->
            val numberFormatter = try {
                // Only the number layout comes from this locale, and the currency set below
                // decides the symbol.
                NumberFormat.getCurrencyInstance(Locale.forLanguageTag(countryCode))
            } catch (e: Exception) {
                // Fallback to the default locale
                NumberFormat.getCurrencyInstance(Locale.getDefault())
            }
            val currency = try {
                // Codes not known to Currency fall back to USD.
                Currency.getInstance(countryCode)
            } catch (e: Exception) {
                Currency.getInstance("USD") // fallback
            }
            numberFormatter.currency = currency
            formattedPrice = numberFormatter.format(value)
            // The doubled price is shown struck through in bold, and the buy label uses the
            // store's own formatted offer price.
            requireView().findViewById<CustomTextView>(ViewIds.sub_orignalPrice)!!.text = formattedPrice

            requireView().findViewById<CustomTextView>(ViewIds.sub_orignalPrice) ?.apply {
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
              setTypeface(null, Typeface.BOLD)
            }

            requireView().findViewById<CustomTextView>(ViewIds.sub_buy_txt)!!.text ="Buy "+offer.oneTimePurchaseOfferDetails?.formattedPrice

        }
    }




}
