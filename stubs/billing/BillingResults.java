/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

public final class BillingResults {
    public static final BillingResult OK = BillingResult.of(0, "");
    public static final BillingResult NOT_READY = BillingResult.of(-1, "Service connection is disconnected.");
    public static final BillingResult IN_PROGRESS = BillingResult.of(5, "Client is already in the process of connecting to the billing service.");
    public static final BillingResult SERVICE_UNAVAILABLE = BillingResult.of(2, "Billing service unavailable on device.");
    public static final BillingResult DEVELOPER_ERROR = BillingResult.of(5, "Invalid product type.");
    public static final BillingResult ERROR = BillingResult.of(6, "An internal error occurred.");
    public static final BillingResult SERVICE_TIMEOUT = BillingResult.of(-3, "Timeout communicating with service.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = BillingResult.of(-2, "Client does not support subscriptions.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = BillingResult.of(-2, "Client does not support extra params.");
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED = BillingResult.of(-2, "Client does not support multi-item purchases.");
    public static final BillingResult PRODUCT_DETAILS_NOT_SUPPORTED = BillingResult.of(-2, "Client does not support ProductDetails.");
    public static final BillingResult OFFER_ID_NOT_SUPPORTED = BillingResult.of(-2, "Client does not support offer id token.");
}
