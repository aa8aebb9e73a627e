/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * On connection asks the store which billing API version it serves, sets the client's feature
 * flags from it and reports setup to the listener.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final BillingClientImpl impl;
    public final BillingClientStateListener listener;

    public BillingServiceConnection(BillingClientImpl impl, BillingClientStateListener listener) {
        this.impl = impl;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Casts the binder itself, whereas the library wraps it through the AIDL stub's
        // asInterface, so a binder from another process throws ClassCastException here.
        IInAppBillingService service = (IInAppBillingService) binder;
        impl.executeAsync(() -> {
            String packageName = impl.context.getPackageName();
            int apiVersion = 17;
            while (apiVersion >= 3 && service.isBillingSupported(apiVersion, packageName, "inapp") != 0) {
                apiVersion--;
            }
            if (impl.state != 1) {
                return null;
            }
            BillingResult result = apiVersion < 3 ? BillingResults.SERVICE_UNAVAILABLE : BillingResults.OK;
            if (apiVersion < 3) {
                impl.state = 0;
            } else {
                impl.subscriptionsSupported = service.isBillingSupported(apiVersion, packageName, "subs") == 0;
                impl.extraParamsSupported = apiVersion >= 6;
                impl.multiItemSupported = apiVersion >= 9;
                impl.pendingPurchases = apiVersion >= 9;
                impl.pendingSubscriptions = impl.subscriptionsSupported && apiVersion >= 9;
                impl.skuPackageSupported = apiVersion >= 15;
                impl.productDetailsSupported = apiVersion >= 17;
                impl.offerIdTokenSupported = apiVersion >= 17;
                impl.service = service;
                impl.state = 2;
            }
            impl.mainHandler.post(() -> listener.onBillingSetupFinished(result));
            return null;
        }, 30000L, () -> {
            impl.state = 0;
            listener.onBillingSetupFinished(BillingResults.SERVICE_TIMEOUT);
        }, impl.executor);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        impl.service = null;
        impl.state = 0;
        listener.onBillingServiceDisconnected();
    }
}
