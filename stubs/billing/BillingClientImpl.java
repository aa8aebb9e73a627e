/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.internal.play_billing.zzb;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * The billing client over the store's bound service. state: 0 disconnected, 1 connecting,
 * 2 connected, 3 closed. The feature flags are set from what the store reports at setup. Store
 * calls run on the executor; listeners are called on the main thread.
 */
public class BillingClientImpl extends BillingClient {
    static final String TAG = "BillingClient";

    public final Context context;
    public final String playBillingLibraryVersion = "5.0.0";
    public final boolean pendingPurchasesEnabled;
    public final boolean alternativeBilling;
    public final PurchasesUpdatedListener purchasesUpdatedListener;
    public final BroadcastRegistrar serviceBroadcastRegistrar;
    /**
     * Built once at construction, so after endConnection shuts it down, executeAsync on this pool
     * is rejected and returns null; the library instead creates its pool on first use.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "billing-client");
        thread.setDaemon(true);
        return thread;
    });
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile int state;
    public volatile IInAppBillingService service;
    public BillingServiceConnection serviceConnection;

    public volatile boolean subscriptionsSupported;
    public volatile boolean extraParamsSupported;
    public volatile boolean multiItemSupported;
    public volatile boolean skuPackageSupported;
    public volatile boolean productDetailsSupported;
    public volatile boolean offerIdTokenSupported;
    public volatile boolean pendingPurchases;
    public volatile boolean pendingSubscriptions;
    public final boolean pendingSubscriptionPurchasesEnabled = false;

    public BillingClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener, Object alternativeBillingListener) {
        this.pendingPurchasesEnabled = enablePendingPurchases;
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
        this.alternativeBilling = alternativeBillingListener != null;
        this.serviceBroadcastRegistrar = new BroadcastRegistrar(this.context, listener);
    }

    public boolean isReady() {
        return state == 2 && service != null && serviceConnection != null;
    }

    public ExecutorService getExecutorService() {
        return executor;
    }

    public BillingResult getNotReadyResult() {
        return state == 0 || state == 3 ? BillingResults.NOT_READY : BillingResults.ERROR;
    }

    /**
     * Runs the call on the executor. When it has not finished after timeoutMillis it is cancelled
     * and onTimeout runs on the main thread. Null when the executor takes no more work.
     */
    public Future<?> executeAsync(Callable<?> callable, long timeoutMillis, Runnable onTimeout, ExecutorService executorService) {
        Future<?> future;
        try {
            future = executorService.submit(callable);
        } catch (RejectedExecutionException e) {
            zzb.zzk(TAG, "Async task throws exception!", e);
            return null;
        }
        // The cancel check runs after the full timeoutMillis, whereas the library schedules it at
        // 95 percent of the timeout.
        mainHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                zzb.zzj(TAG, "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    public void notifyError(BillingResult result) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        if (!isReady()) {
            listener.onConsumeResponse(BillingResults.NOT_READY, token);
            return;
        }
        Future<?> future = executeAsync(() -> {
            // Always consumes through API version 3 without extra params, whereas the library
            // switches to version 9 with extra params when the store supports it.
            int code = service.consumePurchase(3, context.getPackageName(), token);
            BillingResult result = code == 0 ? BillingResults.OK : BillingResult.of(code, "Error consuming purchase.");
            mainHandler.post(() -> listener.onConsumeResponse(result, token));
            return null;
        }, 30000L, () -> listener.onConsumeResponse(BillingResults.SERVICE_TIMEOUT, token), executor);
        if (future == null) {
            listener.onConsumeResponse(getNotReadyResult(), token);
        }
    }

    @Override
    public void endConnection() {
        state = 3;
        UpdateReceiver receiver = serviceBroadcastRegistrar.receiver;
        if (receiver.registered) {
            context.unregisterReceiver(receiver);
            receiver.registered = false;
        }
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                zzb.zzk(TAG, "There was an exception while ending connection!", e);
            }
            serviceConnection = null;
        }
        service = null;
        executor.shutdownNow();
    }

    /**
     * The purchases of a store answer, from its data and signature lists; null when it has none.
     */
    static List<Purchase> readPurchases(Bundle bundle) {
        ArrayList<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle == null ? null : bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null || signatures == null) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < data.size() && i < signatures.size(); i++) {
            try {
                purchases.add(new Purchase(data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                zzb.zzk(TAG, "Got an exception trying to decode the purchase!", e);
                return null;
            }
        }
        return purchases;
    }
}
