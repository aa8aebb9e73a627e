/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the store for the owned purchases of one product type.
 */
public class QueryPurchasesTask implements Callable<Void> {
    public final BillingClientImpl impl;
    public final String productType;
    public final PurchasesResponseListener listener;
    public final int attempt;

    public QueryPurchasesTask(BillingClientImpl impl, String productType, PurchasesResponseListener listener, int attempt) {
        this.impl = impl;
        this.productType = productType;
        this.listener = listener;
        this.attempt = attempt;
    }

    @Override
    public Void call() throws Exception {
        zzb.zzi(BillingClientImpl.TAG, "Querying owned items, item type: " + productType + ", attempt " + attempt);
        // Only one page is read, with a null continuation token; the Play Billing library repeats
        // the call while the answer carries INAPP_CONTINUATION_TOKEN.
        Bundle answer = impl.service.getPurchases(9, impl.context.getPackageName(), productType, null);
        BillingResult result = BillingResult.of(zzb.zzb(answer, BillingClientImpl.TAG), zzb.zzf(answer, BillingClientImpl.TAG));
        List<Purchase> purchases = result.responseCode == 0 ? BillingClientImpl.readPurchases(answer) : null;
        if (result.responseCode == 0 && purchases == null) {
            result = BillingResults.ERROR;
        }
        BillingResult finalResult = result;
        List<Purchase> finalPurchases = purchases == null ? zzu.zzk() : purchases;
        impl.mainHandler.post(() -> listener.onQueryPurchasesResponse(finalResult, finalPurchases));
        return null;
    }
}
