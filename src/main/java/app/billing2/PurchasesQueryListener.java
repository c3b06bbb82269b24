package app.billing2;

import java.util.List;

/**
 * Listener receiving a billing result together with a list of queried purchases.
 */
public interface PurchasesQueryListener {

    /**
     * @param billingResult    result of the query.
     * @param purchases list containing the queried purchases.
     */
    void onPurchaseHistoryQueried(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
