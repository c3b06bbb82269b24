/*
 * Predicate over billing ProductDetailsParams objects; test casts its argument to that type, so
 * other argument types raise ClassCastException.
 */
package app.billing2;

import java.util.function.Predicate;

public final class ProductParamsFilter implements Predicate {
    public ProductParamsFilter() {
    }

    @Override
    public final boolean test(Object obj) {
        com.android.billingclient.api.BillingFlowParams.ProductDetailsParams param = (com.android.billingclient.api.BillingFlowParams.ProductDetailsParams)obj;
        return false;
    }
}
