/*
 * Shows the one-time purchase screen: it inflates the buy layout, forwards buy and restore taps to
 * the attached BillingListener, and fills in prices once product details arrive. A progress wheel
 * shows from view creation until updatePrice runs. updatePrice reads views through requireView, so
 * it must be called after onViewCreated.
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

class BuyFragment() : BaseFragment(), View.OnClickListener {


    private val TAG = "BuyFragment"
    private var btnListener: BillingListener? = null
    /**
     * Billing prices come in micros, so dividing by one million gives the currency amount.
     */
    private val CURRENCY_UNIT = 1_000_000f

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A context that does not implement BillingListener leaves the listener null, and taps
            // then do nothing.
            btnListener = context as BillingListener
        } catch (e: ClassCastException) {

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.buy_fragment, container, false)
    }

    override fun onClick(v: View?) {

        // Both buttons register this fragment as their listener in onViewCreated, and other ids
        // are ignored.
        when (v?.id) {
            R.id.restore_button ->
                btnListener?.restoreBtnClicked()


            R.id.buy_btn -> {
                btnListener?.buyBtnClicked()

            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<ProgressWheel>(ViewIds.progress_bar_btn)?.visibility = View.VISIBLE

        // Restore and buy buttons
        requireView().findViewById<ConstraintLayout>(ViewIds.restore_button)!!.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(ViewIds.buy_btn)!!.setOnClickListener(this)
    }


    fun updatePrice(offer: ProductDetails) {
        var formattedPrice: String
        val pricedetails = offer.oneTimePurchaseOfferDetails?.priceAmountMicros

        // Shown price is twice the actual offer price
        val value: Float? = pricedetails?.div(CURRENCY_UNIT)?.times(2)
        requireView().findViewById<ProgressWheel>(ViewIds.progress_bar_btn)?.visibility = View.GONE

        // Throws if the product has no one-time offer details, after the wheel is hidden and
        // before any text is set.
        val priceCurrencyCode = offer.oneTimePurchaseOfferDetails?.priceCurrencyCode!!

        priceCurrencyCode.let { countryCode ->
            val numberFormatter = try {
                // Only the number layout comes from this locale, and the currency assigned below
                // decides the symbol.
                NumberFormat.getCurrencyInstance(Locale.forLanguageTag(countryCode))
            } catch (e: Exception) {
                // Fallback to the default locale
                NumberFormat.getCurrencyInstance(Locale.getDefault())
            }

            val currency = try {
                // A code unknown to Currency throws, and USD is used instead.
                Currency.getInstance(countryCode)
            } catch (e: Exception) {
                Currency.getInstance("USD") // fallback
            }

            numberFormatter.currency = currency
            formattedPrice = numberFormatter.format(value)

            // The doubled amount is shown struck through in bold as the original price, while the
            // button shows the store's own formatted price.
            requireView().findViewById<CustomTextView>(ViewIds.original_price_txt)!!.text = formattedPrice
            requireView().findViewById<CustomTextView>(ViewIds.original_price_txt) ?.apply {
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                setTypeface(null, Typeface.BOLD)
            }

            requireView().findViewById<CustomTextView>(ViewIds.buy_txt)!!.text ="Buy "+offer.oneTimePurchaseOfferDetails?.formattedPrice

        }


    }

}
