/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Asks the store for the buy intent of one product, without extra params.
 */
public class InAppBuyCallable implements Callable<Bundle> {
    public final BillingClientImpl impl;
    public final String productId;
    public final String productType;

    public InAppBuyCallable(BillingClientImpl impl, String productId, String productType) {
        this.impl = impl;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public Bundle call() throws Exception {
        return impl.service.getBuyIntentExtraParams(3, impl.context.getPackageName(), productId, productType, null, new Bundle());
    }
}
