/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import com.google.android.gms.internal.play_billing.zzu;

/**
 * Tells the listener that a purchases query timed out.
 */
public class QueryTimeoutHandler implements Runnable {
    public final PurchasesResponseListener listener;

    public QueryTimeoutHandler(PurchasesResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onQueryPurchasesResponse(BillingResults.SERVICE_TIMEOUT, zzu.zzk());
    }
}
