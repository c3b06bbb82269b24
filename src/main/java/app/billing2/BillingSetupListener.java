package app.billing2;

/**
 * Listener of the billing client's connection.
 */
public interface BillingSetupListener {

    /**
     * The result says whether the connection attempt worked; it is passed on as given.
     */
    void onSetupFinished(com.android.billingclient.api.BillingResult billingResult);

    void onServiceDisconnected();
}
