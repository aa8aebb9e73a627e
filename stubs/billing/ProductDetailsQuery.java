/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzb;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the store for the details of the query's products.
 */
public class ProductDetailsQuery implements Callable<Void> {
    public final BillingClientImpl impl;
    public final QueryProductDetailsParams params;
    public final ProductDetailsResponseListener listener;

    public ProductDetailsQuery(BillingClientImpl impl, QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        this.impl = impl;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ids.add(product.productId);
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        // All ids go out in one request here, while the Play Billing library splits them into
        // requests of at most 20 ids.
        Bundle answer = impl.service.getSkuDetails(17, impl.context.getPackageName(), params.productList.get(0).productType, query);
        BillingResult result = BillingResult.of(zzb.zzb(answer, BillingClientImpl.TAG), zzb.zzf(answer, BillingClientImpl.TAG));
        List<ProductDetails> details = new ArrayList<>();
        if (result.responseCode == 0) {
            try {
                for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                    details.add(new ProductDetails(json));
                }
            } catch (JSONException e) {
                zzb.zzk(BillingClientImpl.TAG, "Got a JSON exception trying to decode ProductDetails.", e);
                result = BillingResults.ERROR;
                details.clear();
            }
        }
        BillingResult finalResult = result;
        impl.mainHandler.post(() -> listener.onProductDetailsResponse(finalResult, details));
        return null;
    }
}
