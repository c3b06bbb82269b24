package app.billing2;

import java.util.List;

/**
 * Listener receiving a billing result together with a list of purchases.
 */
public interface PurchasesResponseListener {

    /**
     * Gets the billing result together with the purchases that came with it.
     */
    void onPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
