/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

public abstract class BillingClient {
    public abstract void endConnection();

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);
}
