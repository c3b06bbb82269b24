package app.billing2;

import java.util.List;

/**
 * Listener receiving a billing result together with a list of purchases.
 */
public interface PurchasesUpdateListener {

    /**
     * @param billingResult    result of the request.
     * @param purchases list of purchases.
     */
    void onPurchasesResult(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
