/*
 * Adapts a PurchasesUpdateListener to a Consumer of BillingResult: each accepted result is passed
 * on with a new empty list, so the listener gets the outcome but no purchases.
 */
package app.billing2;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ResultDispatcher implements Consumer {
    public final PurchasesUpdateListener listener;

    public ResultDispatcher(PurchasesUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object param) {
        com.android.billingclient.api.BillingResult result = (com.android.billingclient.api.BillingResult)param;
        ArrayList list = new ArrayList();
        this.listener.onPurchasesResult(result, list);
    }
}
