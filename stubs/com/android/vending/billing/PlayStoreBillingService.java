/* Stand-in for the Play Store's billing service and purchase screen (a store server is not rebuilt here). It serves
   the product catalogue its host fills, and it answers unpaid: it owns no purchase, and every purchase flow ends
   cancelled, unless a test's own call marks the next one paid or grants a purchase. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class PlayStoreBillingService extends Binder implements IInAppBillingService {
    public static final int API_VERSION = 17;

    /** Purchase flows by the BUY_INTENT the store handed out, until its purchase screen has run. */
    private static final Map<PendingIntent, Supplier<Intent>> flows = new LinkedHashMap<>();
    private static int flowCount;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Owned purchases by token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private boolean nextPurchasePaid;
    private int orders;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String productId, String title, String description, long priceMicros, String currency) throws JSONException {
        // Every price is formatted in US style here, while the Play Store formats it for the
        // buyer's locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        JSONObject offer = new JSONObject()
                .put("priceAmountMicros", priceMicros)
                .put("priceCurrencyCode", currency)
                .put("formattedPrice", format.format(priceMicros / 1000000.0))
                .put("offerIdToken", UUID.randomUUID().toString());
        catalogue.put(productId, new JSONObject()
                .put("productId", productId)
                .put("type", "inapp")
                .put("title", title)
                .put("description", description)
                .put("packageName", context.getPackageName())
                .put("skuDetailsToken", UUID.randomUUID().toString())
                .put("oneTimePurchaseOfferDetails", offer));
    }

    public synchronized void removeProduct(String productId) {
        catalogue.remove(productId);
    }

    /** A test's own call: the next purchase flow ends paid. */
    public synchronized void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** A test's own call: the player owns a paid purchase of that product. */
    public synchronized String grantPurchase(String productId) throws JSONException {
        orders++;
        String token = UUID.randomUUID().toString();
        owned.put(token, new JSONObject()
                .put("orderId", "GPA.0000-" + orders)
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token));
        return token;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only inapp up to API version 17 answers 0 here, and every other type answers 3, while
        // the Play Store also serves subs.
        return apiVersion <= API_VERSION && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = catalogue.get(productId);
            if (product != null && product.optString("type").equals(type)) {
                details.add(product.toString());
            }
        }
        Bundle answer = answer(0, "");
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        if (!catalogue.containsKey(sku)) {
            return answer(4, "Item is not available for purchase.");
        }
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("productId").equals(sku)) {
                return answer(7, "Item is already owned.");
            }
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("productId", sku);
        PendingIntent buyIntent;
        synchronized (flows) {
            buyIntent = PendingIntent.getActivity(context, flowCount++, screen, PendingIntent.FLAG_IMMUTABLE);
            flows.put(buyIntent, () -> finishFlow(sku));
        }
        Bundle answer = answer(0, "");
        answer.putParcelable("BUY_INTENT", buyIntent);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = answer(0, "");
        // Every owned purchase comes back whatever the type or continuation token, while the Play
        // Store answers only the asked type and may page its answer.
        answer.putAll(signed(owned.values()));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    /**
     * The store's purchase screen for a BUY_INTENT it handed out: the answer the store returns,
     * cancelled unless the flow was marked paid.
     */
    public static Intent showPurchaseScreen(PendingIntent buyIntent) {
        Supplier<Intent> flow;
        synchronized (flows) {
            flow = flows.remove(buyIntent);
        }
        if (flow == null) {
            return new Intent().putExtras(answer(6, "Unknown purchase flow."));
        }
        return flow.get();
    }

    private synchronized Intent finishFlow(String productId) {
        if (!nextPurchasePaid) {
            return new Intent().putExtras(answer(1, "User canceled the purchase."));
        }
        nextPurchasePaid = false;
        try {
            Bundle answer = answer(0, "");
            answer.putAll(signed(Collections.singletonList(owned.get(grantPurchase(productId)))));
            return new Intent().putExtras(answer);
        } catch (JSONException e) {
            return new Intent().putExtras(answer(6, e.getMessage()));
        }
    }

    private static Bundle signed(Collection<JSONObject> purchases) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static Bundle answer(int code, String message) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        answer.putString("DEBUG_MESSAGE", message);
        return answer;
    }

    /** The store's signature of a purchase: the Base64 SHA-256 digest of its JSON. */
    private static String sign(String json) {
        try {
            // A bare digest here, not the RSA signature the Play Store makes with the app's key,
            // so a check against the app's public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
