/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzb;

/**
 * Turns the PURCHASES_UPDATED broadcast into onPurchasesUpdated.
 */
public class UpdateReceiver extends BroadcastReceiver {
    public final BroadcastRegistrar registrar;
    public final PurchasesUpdatedListener listener;
    public boolean registered;

    public UpdateReceiver(BroadcastRegistrar registrar, PurchasesUpdatedListener listener) {
        this.registrar = registrar;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.billing.PURCHASES_UPDATED".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        BillingResult result = BillingResult.of(zzb.zzb(extras, BillingClientImpl.TAG), zzb.zzf(extras, BillingClientImpl.TAG));
        listener.onPurchasesUpdated(result, BillingClientImpl.readPurchases(extras));
    }
}
