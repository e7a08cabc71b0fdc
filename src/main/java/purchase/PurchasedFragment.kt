/*
 * Shows the purchased screen and forwards continue and restore taps to the attached context when
 * that context implements BillingListener.
 */
package purchase

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.fragment.BaseFragment
import ui.resources.ViewIds
import billing.BillingListener

class PurchasedFragment() : BaseFragment() {

    private var btnListener: BillingListener? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Any other context leaves the listener null, and both buttons then do nothing when
            // tapped.
            btnListener = context as BillingListener
        } catch (e: ClassCastException) {

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.purchased_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! makes view creation fail if the layout lacks either button id.
        requireView().findViewById<ConstraintLayout>(ViewIds.continueButton)!!.setOnClickListener {
            btnListener?.continueBtnClicked()
        }
        // Restore uses the same listener call as the buy screens.
        requireView().findViewById<ConstraintLayout>(ViewIds.restore_button)!!.setOnClickListener {
            btnListener?.restoreBtnClicked()
        }

    }
}
