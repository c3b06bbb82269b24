/*
 * Holds a billing result and a purchase list together in final fields that the constructor sets
 * once; the getters return the same references it received, so the list is shared, not copied.
 */
package app.billing2;

import java.util.List;

/**
 * A data class to store the billing result and purchases list.
 */
public final class PurchasesResult {

    private final List purchases;
    private final com.android.billingclient.api.BillingResult billingResult;

    /**
     * The argument order is result first, then list.
     */
    public PurchasesResult(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final com.android.billingclient.api.BillingResult getBillingResult() {
        return this.billingResult;
    }

    public final List getPurchases() {
        return this.purchases;
    }
}
