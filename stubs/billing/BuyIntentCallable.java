/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Asks the store for the buy intent of one product, with the flow's extra params.
 */
public class BuyIntentCallable implements Callable<Bundle> {
    public final BillingClientImpl impl;
    public final int apiVersion;
    public final String productId;
    public final String productType;
    public final BillingFlowParams params;
    public final Bundle extraParams;

    public BuyIntentCallable(BillingClientImpl impl, int apiVersion, String productId, String productType, BillingFlowParams params, Bundle extraParams) {
        this.impl = impl;
        this.apiVersion = apiVersion;
        this.productId = productId;
        this.productType = productType;
        this.params = params;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() throws Exception {
        return impl.service.getBuyIntentExtraParams(apiVersion, impl.context.getPackageName(), productId, productType, null, extraParams);
    }
}
