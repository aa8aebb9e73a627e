/* Stand-in for the Play Billing library class of this name (not served here): only the members the plug-in uses. */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreBillingService;

/**
 * Hands the store's BUY_INTENT to the store's purchase screen and sends its answer back to the
 * billing client as the PURCHASES_UPDATED broadcast.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        // The answer comes synchronously here; the library launches BUY_INTENT for a result and
        // broadcasts from onActivityResult.
        Intent answer = PlayStoreBillingService.showPurchaseScreen(buyIntent);
        sendBroadcast(answer.setAction("com.android.vending.billing.PURCHASES_UPDATED"));
        finish();
    }
}
