package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What SubscriptionPresenter reports to its screen: billing query results, purchases and
 * progress.
 */
public interface ButtonClickListener {

    /** Owned purchases found by a restore (empty when there are none). */
    void queryPurchaseRecord(List<Purchase> purchases);

    /** The product on sale, once the store has answered. */
    void loadProducts(ProductDetails productDetails);

    /** A purchase completed (and acknowledged). */
    void productSubscribed(List<Purchase> purchases);

    void onSubscribed(ProductDetails productDetails);

    /** Called after each billing setup or product query, whatever its result. */
    void checkTimeStamp();

    void showProgressBar();

    void hideProgressBar();
}
