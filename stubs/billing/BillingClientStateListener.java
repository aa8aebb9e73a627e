/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
