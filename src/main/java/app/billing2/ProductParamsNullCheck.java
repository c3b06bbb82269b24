/*
 * Consumer that checks ProductDetailsParams elements, throwing IllegalArgumentException on a null
 * element; non-null arguments of another type fail the cast instead.
 */
package app.billing2;

import java.util.function.Consumer;

public final class ProductParamsNullCheck implements Consumer {
    public ProductParamsNullCheck() {
    }

    @Override
    public final void accept(Object obj) {
        if ((com.android.billingclient.api.BillingFlowParams.ProductDetailsParams)obj == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }
}
