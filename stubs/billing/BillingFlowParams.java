/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class BillingFlowParams {
    public boolean hasPackageName;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public SubscriptionUpdateParams subscriptionUpdateParams;
    public List<SkuDetails> skuDetailsList;
    public boolean offerPersonalized;
    public List<ProductParams> productParamsList;

    public static class ProductParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        public ProductParams(Builder builder) {
            this.productDetails = builder.productDetails;
            this.offerToken = builder.offerToken;
        }

        public static class Builder {
            public ProductDetails productDetails;
            public String offerToken;
        }
    }

    public static class SubscriptionUpdateParams {
        public String oldPurchaseToken;
        public int prorationMode;
        public String originalExternalTransactionId;

        /**
         * Holds only the optional-old-purchase flag and cannot build, unlike the library's
         * Builder, which sets the old token and builds.
         */
        public static class Builder {
            public boolean oldPurchaseOptional;
        }
    }
}
