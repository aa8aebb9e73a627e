/*
 * Bridges the host's JSON command and event channel to an in-app billing client, supporting
 * consumable "inapp" products. A config given to "init" maps host keys to store product ids and
 * starts the service connection. A later "refreshProducts" fetches product details into a cache.
 * "purchase" needs that cache: it builds and checks billing-flow parameters and launches the buy
 * intent through ProxyBillingActivity. Completed purchases come back through onPurchasesUpdated,
 * or through queryPurchases on resume or restore; each one in the purchased state is consumed and
 * reported to the host with its transaction data.
 */
package org.galdetia.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.l_2;
import androidx.activity.m_2;
import androidx.annotation.NonNull;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sdkwhitebox.lib.core.sdkwhitebox;
import org.sdkwhitebox.lib.core.sdkwhitebox_plugin;

import billing.BillingClient;
import billing.BillingClientImpl;
import billing.BillingClientStateListener;
import billing.BillingFlowParams;
import billing.BillingResult;
import billing.BillingResults;
import billing.BillingServiceConnection;
import billing.BroadcastRegistrar;
import billing.BuyIntentCallable;
import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import billing.InAppBuyCallable;
import billing.ProductDetails;
import billing.ProductDetailsQuery;
import billing.ProductDetailsResponseListener;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryProductDetailsParams;
import billing.QueryPurchasesTask;
import billing.QueryTimeoutHandler;
import billing.ResponseTimeout;
import billing.UpdateReceiver;

public class sdkwhitebox_InAppBilling implements sdkwhitebox_plugin, PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * Module name used both by getName and as the first argument of every event raised, so host
     * listeners are registered under it; the keys below are the event names passed next to it.
     */
    public static String SDK_KEY = "iap";
    public static String SDK_SUCCESS_KEY = "onSuccess";
    public static String SDK_RESTORED_KEY = "onRestored";
    public static String SDK_FAILURE_KEY = "onFailure";
    public static String SDK_CANCELED_KEY = "onCanceled";
    public static String SDK_PRODUCT_SUCCEED_KEY = "onProductRequestSuccess";
    public static String SDK_PRODUCT_FAILURE_KEY = "onProductRequestFailure";

    /**
     * Log tag; several calls below pass the same literal "billing" directly instead of this field.
     */
    private static final String TAG = "billing";
    /**
     * Set only by onInitWithConfig from the config parse result, so an init whose config fails to
     * parse can be retried by another init.
     */
    private boolean m_IsInitialized;
    /**
     * Replaced by startServiceConnection and cleared by onDestroy; every billing call checks it
     * for null and casts it to BillingClientImpl.
     */
    private BillingClient billing_client;
    /**
     * Guards startServiceConnection against re-entry; cleared only by the state listener's
     * callbacks or by onDestroy.
     */
    private boolean service_connecting;
    /**
     * True only after setup finished with response code 0; purchase, refresh and queryPurchases
     * all do nothing useful while it is false.
     */
    private boolean service_connected;
    /**
     * Set when a product-details query starts and cleared in onProductsQueried, which every query
     * path reaches, so a second refresh during a query is dropped without an event.
     */
    private boolean is_requesting_products;

    /**
     * Store product id to host key, used to name products in purchase, restore and product-query
     * events.
     */
    private final HashMap<String, String> sku_2_key = new HashMap<>();
    /**
     * Host key to store product id; onPurchase rejects keys not found here.
     */
    private final HashMap<String, String> key_2_sku = new HashMap<>();
    /**
     * Host key to queried product details; filled only by onProductsQueried and never cleared by a
     * config reload, so purchase and restore see nothing for a key until a refresh has succeeded.
     */
    private final HashMap<String, ProductDetails> key_2_skudetails = new HashMap<>();
    /**
     * Product ids in config iteration order, sent as the product-details query list.
     */
    private final List<String> sku_products = new ArrayList<>();


    /**
     * Fills json with the cached product fields for key; returns false when no refresh has yet
     * stored details for it, which callCommand passes back to the host as failure.
     */
    private boolean getProduct(String key, JSONObject json) {
        if (!key_2_skudetails.containsKey(key))
            return false;
        ProductDetails details = key_2_skudetails.get(key);
        if (details == null)
            return false;
        return getProductJSON(details, json);
    }

    /**
     * Empty because all setup happens on the "init" command, not on the plugin lifecycle.
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Always reports the activity result as handled, whatever the request code; the buy flow's
     * result arrives through onPurchasesUpdated instead.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * Re-queries owned purchases on every resume so purchases finished outside the app are
     * consumed and reported; queryPurchases returns at once while not connected.
     */
    @Override
    public void onResume() {
        sdkwhitebox.getActivity().runOnUiThread(this::queryPurchases);
    }

    @Override
    public void onConncectionStatusChanged(boolean status) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Ends the connection and resets both flags so a later init or refresh builds a fresh client
     * instead of reusing a closed one.
     */
    @Override
    public void onDestroy() {
        if (billing_client != null)
            billing_client.endConnection();
        billing_client = null;
        service_connecting = false;
        service_connected = false;
    }

    /**
     * Dispatches host commands; unknown commands still return true, and a missing argument throws
     * JSONException, which is printed and turned into false.
     */
    @Override
    public boolean callCommand(String command, JSONObject args, JSONObject result) {
        try {
            // The purchase, init, refresh and restore cases only post work to the UI thread and
            // return true at once; their outcome reaches the host later as events.
            switch (command) {
                case "getVersion":
                    result.put("version", getVersion());
                    return true;
                case "init":
                    return initWithConfig(args.getJSONObject("config"));
                case "purchase":
                    return purchase(args.getString("name"));
                case "refreshProducts":
                    return refresh(args.getJSONObject("config"));
                case "restoreProducts":
                    return restore();
                // The product fields are written into the caller's result object, not raised as an
                // event.
                case "getProduct":
                    return getProduct(args.getString("key"), result);
                // The flag is read only so a missing "debug" argument fails the command; its value
                // is not kept.
                case "setDebug":
                    args.getBoolean("debug");
                    break;
            }
            return true;
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return false;
    }

    /**
     * Copies title, description and offer price fields into res; the numeric price is micros
     * divided by one million, for example 1990000 micros gives 1.99.
     */
    private boolean getProductJSON(ProductDetails det, JSONObject res) {
        try {
            res.put("title", det.title);
            res.put("price_locale", det.getOffer().formattedPrice);
            // The divisor is a float literal so the division is fractional instead of integer.
            res.put("price", det.getOffer().priceMicros / 1000000F);
            res.put("description", det.description);
            res.put("currency", det.getOffer().currency);
            return true;
        } catch (JSONException ex) {
            Log.d("billing", "Failed get JSON object from product");
            return false;
        }
    }

    /**
     * Always returns true; parsing and connecting happen later on the UI thread.
     */
    private boolean initWithConfig(JSONObject config) {
        sdkwhitebox.getActivity().runOnUiThread(() -> initWithConfigTask(this, config));
        return true;
    }

    private static void initWithConfigNow(sdkwhitebox_InAppBilling self, JSONObject json) {
        self.onInitWithConfig(json);
    }

    /**
     * A second init after a successful one is ignored, so changing products afterwards needs
     * refreshProducts.
     */
    private void onInitWithConfig(JSONObject config) {
        if (!m_IsInitialized) {
            m_IsInitialized = updateProductsFromConfig(config);
            // Runs even when parsing failed, so the connection can come up with an empty product
            // map.
            startServiceConnection();
        }
    }

    /**
     * Rebuilds both id maps and the product list from config.items, where each entry's key is the
     * host name and its "id" field the store product id; returns false on any JSON error, leaving
     * the maps partly filled.
     */
    private boolean updateProductsFromConfig(JSONObject json) {
        try {
            // Cleared first so products removed from the config stop being queried or named, while
            // cached details in key_2_skudetails remain.
            sku_2_key.clear();
            key_2_sku.clear();
            sku_products.clear();

            JSONObject items = json.getJSONObject("items");
            Iterator<String> itr = items.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                // If two keys share one id, sku_2_key keeps the later key but both keys stay in
                // key_2_sku, and the id is queried twice.
                String sku = items.getJSONObject(key).getString("id");
                sku_2_key.put(sku, key);
                key_2_sku.put(key, sku);
                sku_products.add(sku);
            }
            return true;
        } catch (JSONException err) {
            Log.d("billing", "Configuration error. Error: " + err);
        }
        return false;
    }

    /**
     * Posts the purchase to the UI thread, which startActivity below runs on, and returns true
     * whether or not the flow will start.
     */
    private boolean purchase(String key) {
        sdkwhitebox.getActivity().runOnUiThread(() -> purchaseTask(this, key));
        return true;
    }

    /**
     * Builds one-product billing-flow parameters from the cached details and launches the buy
     * intent; each failed precondition returns quietly, and client-side errors end in the labelled
     * block with a logged result.
     */
    private void onPurchase(String key) {
        // Silently ignores purchases before the service connection finished.
        if (!(billing_client != null && service_connected))
            return;
        if (!key_2_sku.containsKey(key))
            return;
        // Details exist only after a successful refresh, so purchasing a configured key before
        // refresh does nothing.
        ProductDetails details = key_2_skudetails.get(key);
        if (details == null)
            return;

        List<BillingFlowParams.ProductParams> productParamsList =
                new ArrayList<>();
        BillingFlowParams.ProductParams.Builder paramsbuilder = new BillingFlowParams.ProductParams.Builder();
        paramsbuilder.productDetails = details;
        // The offer token comes from the product's offer when present; it is then required by the
        // following check.
        if (details.getOffer() != null) {
            paramsbuilder.offerToken = details.getOffer().offerToken;
        }
        zzm.zzc(
                paramsbuilder.productDetails,
                "ProductDetails is required for constructing ProductDetailsParams.");
        zzm.zzc(
                paramsbuilder.offerToken,
                "offerToken is required for constructing ProductDetailsParams.");
        productParamsList.add(new BillingFlowParams.ProductParams(paramsbuilder));
        BillingFlowParams.SubscriptionUpdateParams.Builder subsBuilder =
                new BillingFlowParams.SubscriptionUpdateParams.Builder();
        // Marks old-purchase data as optional, which keeps the later replacement check from
        // throwing since this plain purchase never supplies it.
        subsBuilder.oldPurchaseOptional = true;

        // purchase options that are never set here
        String obfuscatedAccountId = null;
        String obfuscatedProfileId = null;
        boolean isOfferPersonalized = false;

        String oldSku = null;
        String oldSkuPurchaseToken = null;
        String oldSkuPurchaseId = null;
        String originalExternalTransactionId = null;
        String paymentsPurchaseParams = null;
        String accountName = null;

        // The validation below runs on a copy; with the single product built above, the type and
        // package checks pass trivially but still hold the rules for longer lists.
        List<BillingFlowParams.ProductParams> productsCopy = new ArrayList<>(productParamsList);
        boolean hasProductDetails = !productsCopy.isEmpty();
        if (!hasProductDetails) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        BillingFlowParams.ProductParams firstProductParams = productsCopy.get(0);

        for (int i = 0; i < productsCopy.size(); ++i) {
            BillingFlowParams.ProductParams productParams = productsCopy.get(i);
            if (productParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }

            // Every product after the first must share the first's product type, except
            // "play_pass_subs" entries, which may differ.
            if (i != 0 && !productParams.productDetails.productType.equals(firstProductParams.productDetails.productType) && !productParams.productDetails.productType.equals("play_pass_subs")) {
                throw new IllegalArgumentException("All products should have same ProductType.");
            }
        }

        // Package names must match across products unless either side is "play_pass_subs".
        String firstPackageName = firstProductParams.productDetails.getPackageName();
        for (BillingFlowParams.ProductParams productParams : productsCopy) {
            if (!firstProductParams.productDetails.productType.equals("play_pass_subs") && !productParams.productDetails.productType.equals("play_pass_subs") && !firstPackageName.equals(productParams.productDetails.getPackageName())) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }

        BillingFlowParams billingFlowParams = new BillingFlowParams();
        // A non-empty package name on the first product is the only extra parameter this method
        // can set, so it alone decides whether extra-params support is needed further down.
        billingFlowParams.hasPackageName = hasProductDetails && !productsCopy.get(0).productDetails.getPackageName().isEmpty();
        billingFlowParams.obfuscatedAccountId = obfuscatedAccountId;
        billingFlowParams.obfuscatedProfileId = obfuscatedProfileId;

        // Both old-purchase values are null here, so the index is 0, and with oldPurchaseOptional
        // true neither of the two following checks throws.
        int indexOfOldSku;
        if (TextUtils.isEmpty(oldSkuPurchaseToken) && TextUtils.isEmpty(oldSkuPurchaseId)) {
            indexOfOldSku = 0;
        } else {
            indexOfOldSku = 1;
        }
        boolean hasExternalTransactionId = !TextUtils.isEmpty(originalExternalTransactionId);
        // Supplying both an old purchase and an external transaction id is rejected as ambiguous.
        if (indexOfOldSku != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        if (!subsBuilder.oldPurchaseOptional && indexOfOldSku == 0 && !hasExternalTransactionId) {
            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
        }

        BillingFlowParams.SubscriptionUpdateParams updateParams = new BillingFlowParams.SubscriptionUpdateParams();
        updateParams.oldPurchaseToken = oldSkuPurchaseToken;
        updateParams.prorationMode = 0;
        updateParams.originalExternalTransactionId = originalExternalTransactionId;
        billingFlowParams.subscriptionUpdateParams = updateParams;
        billingFlowParams.skuDetailsList = new ArrayList<>();
        billingFlowParams.offerPersonalized = isOfferPersonalized;
        billingFlowParams.productParamsList = zzu.zzj(productsCopy);

        Activity activity = sdkwhitebox.getActivity();
        // The cast assumes startServiceConnection created the client, which is the only place
        // billing_client is assigned a new instance.
        BillingClientImpl impl = (BillingClientImpl) billing_client;
        BillingResult result;
        // Each failure sets result, reports it on the client and breaks out, so the debug log
        // after the block always has a result to print.
        launch:
        {
            // A client that is not ready fails at once instead of queueing the purchase.
            if (!impl.isReady()) {
                result = BillingResults.NOT_READY;
                m_2.E(2, 2, result);
                impl.notifyError(result);
                break launch;
            }

            ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
            skuDetailsList.addAll(billingFlowParams.skuDetailsList);
            List<BillingFlowParams.ProductParams> productList = billingFlowParams.productParamsList;
            SkuDetails skuDetails = zzz.zza(skuDetailsList, null);
            BillingFlowParams.ProductParams productParams = zzz.zza(productList, null);
            // purchases based on SkuDetails are never built here
            if (skuDetails != null) {
                throw null;
            }
            ProductDetails productDetails = productParams.productDetails;
            String productId = productDetails.productId;
            String productType = productDetails.productType;
            // Subscriptions need client support; the "inapp" products queried by refresh never
            // take this branch.
            if (productType.equals("subs") && !impl.subscriptionsSupported) {
                zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                result = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                m_2.E(9, 2, result);
                impl.notifyError(result);
                break launch;
            }

            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams;
            boolean hasExtraParams;
            // Extra params are needed when any non-default option is set: account or profile id,
            // external transaction id, a non-zero proration mode, a package name, or personalized
            // offer; with this method's values, only a non-empty package name makes it true.
            if (billingFlowParams.obfuscatedAccountId == null && billingFlowParams.obfuscatedProfileId == null
                    && (subscriptionUpdateParams = billingFlowParams.subscriptionUpdateParams).originalExternalTransactionId == null
                    && subscriptionUpdateParams.prorationMode == 0 && !billingFlowParams.hasPackageName
                    && !billingFlowParams.offerPersonalized) {
                hasExtraParams = false;
            } else {
                hasExtraParams = true;
            }

            // A client that cannot take extra params cannot carry a package name, so such
            // purchases fail here.
            if (hasExtraParams && !impl.extraParamsSupported) {
                zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
                result = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                m_2.E(18, 2, result);
                impl.notifyError(result);
                break launch;
            }
            if (skuDetailsList.size() > 1 && !impl.multiItemSupported) {
                zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                result = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                m_2.E(19, 2, result);
                impl.notifyError(result);
                break launch;
            }
            // Purchases built from ProductDetails need client support for them; the list is never
            // empty on this path.
            if (!productList.isEmpty() && !impl.productDetailsSupported) {
                zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                result = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                m_2.E(20, 2, result);
                impl.notifyError(result);
                break launch;
            }

            Future<?> future;
            // With extra-params support the buy intent is built from a bundle of options;
            // otherwise a plain buy request with only id and type is sent.
            if (impl.extraParamsSupported) {
                boolean pendingPurchases = impl.pendingPurchases;
                boolean pendingSubscriptions = impl.pendingSubscriptions;
                boolean pendingPurchasesEnabled = impl.pendingPurchasesEnabled;
                boolean pendingSubscriptionPurchasesEnabled = impl.pendingSubscriptionPurchasesEnabled;
                boolean alternativeBilling = impl.alternativeBilling;
                Bundle extraParams = l_2.c("playBillingLibraryVersion", impl.playBillingLibraryVersion);
                int prorationMode = billingFlowParams.subscriptionUpdateParams.prorationMode;
                // Only non-default options are written into the bundle, so the service sees absent
                // keys rather than empty values.
                if (prorationMode != 0) {
                    extraParams.putInt("prorationMode", prorationMode);
                }

                if (!TextUtils.isEmpty(billingFlowParams.obfuscatedAccountId)) {
                    extraParams.putString("accountId", billingFlowParams.obfuscatedAccountId);
                }

                if (!TextUtils.isEmpty(billingFlowParams.obfuscatedProfileId)) {
                    extraParams.putString("obfuscatedProfileId", billingFlowParams.obfuscatedProfileId);
                }

                if (billingFlowParams.offerPersonalized) {
                    extraParams.putBoolean("isOfferPersonalizedByDeveloper", true);
                }

                if (!TextUtils.isEmpty(oldSku)) {
                    extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{oldSku})));
                }

                if (!TextUtils.isEmpty(billingFlowParams.subscriptionUpdateParams.oldPurchaseToken)) {
                    extraParams.putString("oldSkuPurchaseToken", billingFlowParams.subscriptionUpdateParams.oldPurchaseToken);
                }

                if (!TextUtils.isEmpty(oldSkuPurchaseId)) {
                    extraParams.putString("oldSkuPurchaseId", oldSkuPurchaseId);
                }

                if (!TextUtils.isEmpty(billingFlowParams.subscriptionUpdateParams.originalExternalTransactionId)) {
                    extraParams.putString("originalExternalTransactionId", billingFlowParams.subscriptionUpdateParams.originalExternalTransactionId);
                }

                if (!TextUtils.isEmpty(paymentsPurchaseParams)) {
                    extraParams.putString("paymentsPurchaseParams", paymentsPurchaseParams);
                }

                // Pending-purchase flags are sent only when both the client capability and its
                // enabled switch are set.
                if (pendingPurchases && pendingPurchasesEnabled) {
                    extraParams.putBoolean("enablePendingPurchases", true);
                }

                if (pendingSubscriptions && pendingSubscriptionPurchasesEnabled) {
                    extraParams.putBoolean("enablePendingPurchaseForSubscriptions", true);
                }

                if (alternativeBilling) {
                    extraParams.putBoolean("enableAlternativeBilling", true);
                }

                // The SkuDetails list is always empty here, so the ProductDetails branch below is
                // the one that fills the bundle.
                if (!skuDetailsList.isEmpty()) {
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    Iterator<SkuDetails> skuIterator = skuDetailsList.iterator();
                    if (skuIterator.hasNext()) {
                        skuIterator.next();
                        throw null;
                    }

                    if (!skuDetailsTokens.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }

                    if (skuDetailsList.size() > 1) {
                        ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                        if (1 < skuDetailsList.size()) {
                            skuDetailsList.get(1);
                            throw null;
                        }
                        extraParams.putStringArrayList("additionalSkus", additionalSkus);
                        extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                } else {
                    // Capacity is size minus one because the first product is the main item and
                    // only later ones are listed as additional.
                    ArrayList<String> additionalSkus = new ArrayList<>(productList.size() - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.size() - 1);
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    ArrayList<String> offerIdTokens = new ArrayList<>();
                    ArrayList<String> serializedDocIds = new ArrayList<>();

                    // Collects per-product tokens and ids; offer tokens are added for every
                    // product, even null ones, so the offer list stays index-aligned with
                    // productList.
                    for (int i = 0; i < productList.size(); ++i) {
                        BillingFlowParams.ProductParams params = productList.get(i);
                        ProductDetails product = params.productDetails;
                        if (!product.skuDetailsToken.isEmpty()) {
                            skuDetailsTokens.add(product.skuDetailsToken);
                        }

                        offerIdTokens.add(params.offerToken);
                        if (!TextUtils.isEmpty(product.serializedDocId)) {
                            serializedDocIds.add(product.serializedDocId);
                        }

                        // For a single product, for example, additionalSkus stays empty and
                        // neither additional list is put into the bundle.
                        if (i > 0) {
                            additionalSkus.add(productList.get(i).productDetails.productId);
                            additionalSkuTypes.add(productList.get(i).productDetails.productType);
                        }
                    }

                    // Always present on this path, so the following offer-token support check
                    // applies to every ProductDetails purchase.
                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                    if (!skuDetailsTokens.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }

                    if (!serializedDocIds.isEmpty()) {
                        extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                    }

                    if (!additionalSkus.isEmpty()) {
                        extraParams.putStringArrayList("additionalSkus", additionalSkus);
                        extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                }

                if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !impl.offerIdTokenSupported) {
                    result = BillingResults.OFFER_ID_NOT_SUPPORTED;
                    m_2.E(21, 2, result);
                    impl.notifyError(result);
                    break launch;
                }

                if (skuDetails != null) {
                    throw null;
                }

                boolean hasSkuPackage;
                // The package flag only influences which request code is chosen below.
                if (!TextUtils.isEmpty(productParams.productDetails.getPackageName())) {
                    extraParams.putString("skuPackageName", productParams.productDetails.getPackageName());
                    hasSkuPackage = true;
                } else {
                    hasSkuPackage = false;
                }

                if (!TextUtils.isEmpty(accountName)) {
                    extraParams.putString("accountName", accountName);
                }

                // A PROXY_PACKAGE extra on the launching activity's intent is forwarded with its
                // installed version, or "package not found" when the package manager cannot find
                // it.
                Intent intent = activity.getIntent();
                if (intent == null) {
                    zzb.zzj("BillingClient", "Activity's intent is null.");
                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackageName = intent.getStringExtra("PROXY_PACKAGE");
                    extraParams.putString("proxyPackage", proxyPackageName);

                    try {
                        extraParams.putString("proxyPackageVersion", impl.context.getPackageManager().getPackageInfo(proxyPackageName, 0).versionName);
                    } catch (PackageManager.NameNotFoundException notFound) {
                        extraParams.putString("proxyPackageVersion", "package not found");
                    }
                }

                // Chooses the buy-intent request code by precedence: product-details support with
                // products first, then package-name support with a package, then the
                // pending-purchases setting.
                int code;
                if (impl.productDetailsSupported && !productList.isEmpty()) {
                    code = 17;
                } else if (impl.skuPackageSupported && hasSkuPackage) {
                    code = 15;
                } else if (!impl.pendingPurchases) {
                    code = 6;
                } else {
                    code = 9;
                }

                // Runs the request on the client's executor with a 5000 ms timeout; the same limit
                // is applied to the wait below.
                future = impl.executeAsync(new BuyIntentCallable(impl, code, productId, productType, billingFlowParams, extraParams), 5000L, null, impl.executor);
            } else {
                // Without extra-params support only product id and type reach the service.
                future = impl.executeAsync(new InAppBuyCallable(impl, productId, productType), 5000L, null, impl.executor);
            }

            try {
                // Blocks the UI thread for up to 5000 ms while waiting for the buy-intent bundle.
                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = zzb.zzb(buyIntentBundle, "BillingClient");
                String debugMessage = zzb.zzf(buyIntentBundle, "BillingClient");
                // Any non-zero service code is passed back unchanged with its debug message
                // instead of being mapped to a fixed result.
                if (responseCode != 0) {
                    zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                    result = new BillingResult();
                    result.responseCode = responseCode;
                    result.debugMessage = debugMessage;
                    m_2.E(3, 2, result);
                    impl.notifyError(result);
                    break launch;
                }

                // The PendingIntent is handed to ProxyBillingActivity to launch; the purchase
                // outcome arrives later in onPurchasesUpdated, not here.
                Intent intent2 = new Intent(activity, ProxyBillingActivity.class);
                intent2.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent2);
            } catch (TimeoutException | CancellationException timeout) {
                zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", timeout);
                result = BillingResults.SERVICE_TIMEOUT;
                m_2.E(4, 2, result);
                impl.notifyError(result);
                break launch;
            } catch (Exception ex) {
                zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", ex);
                result = BillingResults.NOT_READY;
                m_2.E(5, 2, result);
                impl.notifyError(result);
                break launch;
            }
            // OK only means the billing UI was launched, not that anything was bought.
            result = BillingResults.OK;
        }
        Log.d("billing", "on purchase: " + result.debugMessage);
    }

    /**
     * Handles purchase-flow results: code 0 consumes and reports each purchased item, code 1
     * reports a cancel, code 7 is only logged, and every other code raises onFailure with the code
     * and debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.responseCode == 0 && purchases != null) {
            Iterator<Purchase> purchaseIterator = purchases.iterator();
            Purchase purchase;
            while (purchaseIterator.hasNext()) {
                purchase = purchaseIterator.next();
                // Only purchase state 1 is consumed and reported; null entries and other states
                // are skipped without an event.
                if (
                        purchase != null &&
                                purchase.getPurchaseState() == 1
                ) {
                    Log.d("billing", "Purchase finished: " + billingResult + ", purchase: " + purchase);
                    String purchaseToken = purchase.getPurchaseToken();
                    // A purchased item without a token throws out of the callback and stops the
                    // remaining items in the list.
                    if (purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }

                    ConsumeParams consumeParams = new ConsumeParams();
                    consumeParams.purchaseToken = purchaseToken;

                    // Consumption starts before the host is told, and its outcome is only logged
                    // in onConsumeResponse, so the success event does not wait for it.
                    billing_client.consumeAsync(consumeParams, this);

                    JSONObject res = new JSONObject();

                    JSONObject transaction = new JSONObject();
                    String eventName = SDK_SUCCESS_KEY;

                    // Only the first product id of a purchase is looked up; if it is not in the
                    // config the event is raised without "name".
                    if (sku_2_key.containsKey(purchase.getProducts().get(0))) {
                        String key = sku_2_key.get(purchase.getProducts().get(0));
                        try {
                            res.put("name", key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        transaction.put("purchase_data", purchase.getOriginalJson());
                        transaction.put("order_id", purchase.getOrderId());
                        transaction.put("signature", purchase.getSignature());
                        transaction.put("token", purchase.getPurchaseToken());
                        transaction.put("sku", purchase.getProducts().get(0));
                        res.put("transaction", transaction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // One onSuccess event per purchased item, so a list of two purchases raises
                    // two events.
                    sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, eventName, res);
                }
            }
        }else if (billingResult.responseCode == 1) {
            // When several purchases are given, each known one overwrites "name", so the event
            // carries the key of the last known product, or none.
            Log.d("billing", "purchase cancelled");

            String eventName = SDK_CANCELED_KEY;
            JSONObject res = new JSONObject();

            if (purchases != null) {
                Iterator<Purchase> purchaseIterator = purchases.iterator();
                while (purchaseIterator.hasNext()) {
                    Purchase purchase = purchaseIterator.next();
                    if (sku_2_key.containsKey(purchase.getProducts().get(0))) {
                        String key = sku_2_key.get(purchase.getProducts().get(0));
                        try {
                            res.put("name", key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, eventName, res);
        }else if (billingResult.responseCode == 7) {
            // No event is raised for this code, so the host gets no reply to that purchase
            // request; the owned item can be picked up by the next queryPurchases.
            Log.d("billing", "Purchase already exist");
        } else {
            // Any other code, including purchases being null with code 0, raises onFailure.
            Log.d("billing", "Purchase code: " + billingResult.responseCode);

            String eventName = SDK_FAILURE_KEY;
            JSONObject res = new JSONObject();
            JSONObject error = new JSONObject();

            try {
                error.put("code", billingResult.responseCode);
                error.put("message", billingResult.debugMessage);
                res.put("error", error);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, eventName, res);
        }
    }

    /**
     * Builds the onRestored payload: for each owned purchase whose product is configured, has
     * cached details and is in state 1, it starts consumption and adds name, product info and
     * transaction to a "data" array.
     */
    private void onQueryPurchasesFinished(@NonNull List<Purchase> purchases) {
        // The client can be cleared by onDestroy between the query starting and its answer
        // arriving.
        if (billing_client == null) {
            Log.w(TAG, "Billing client is null - quitting");
            return;
        }
        List<JSONObject> purchased_products = new ArrayList<>();
        JSONObject eventData = new JSONObject();
        try {
            // Skipped purchases are neither consumed nor reported, so a restore before any refresh
            // leaves owned items untouched and sends an empty list.
            for (Purchase p : purchases) {
                if (!sku_2_key.containsKey(p.getProducts().get(0))) {
                    continue;
                }

                String key = sku_2_key.get(p.getProducts().get(0));
                if (!key_2_skudetails.containsKey(key)) {
                    continue;
                }

                JSONObject info = new JSONObject();
                ProductDetails details = key_2_skudetails.get(key);
                // Product info must build first, so every entry in the event carries both "info"
                // and "transaction".
                if (details == null || !getProductJSON(details, info))
                    continue;

                // Only state 1 is consumed; other states are left for a later query.
                if (p.getPurchaseState() != 1)
                    continue;
                String purchaseToken = p.getPurchaseToken();
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }

                ConsumeParams consumeParams = new ConsumeParams();
                consumeParams.purchaseToken = purchaseToken;

                // Consumed before the event is raised, as in onPurchasesUpdated, so the same
                // purchase is not listed again on the next query once consumption succeeds.
                billing_client.consumeAsync(consumeParams, this);

                JSONObject purchased_item_event = new JSONObject();
                JSONObject transaction = new JSONObject();

                purchased_item_event.put("name", key);
                purchased_item_event.put("info", info);

                try {
                    transaction.put("purchase_data", p.getOriginalJson());
                    transaction.put("order_id", p.getOrderId());
                    transaction.put("signature", p.getSignature());
                    transaction.put("token", p.getPurchaseToken());
                    transaction.put("sku", p.getProducts().get(0));
                    purchased_item_event.put("transaction", transaction);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                purchased_products.add(purchased_item_event);
            }

            // A JSON error while adding name or info stops the loop; the event is still raised,
            // possibly without "data".
            eventData.put("data", new JSONArray(purchased_products));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("billing", e.getMessage());
        }
        Log.d("billing", "Restore event_data: " + eventData);
        // Raised even when nothing matched, so the host always gets a reply to restoreProducts or
        // to a resume query that reached this point.
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, SDK_RESTORED_KEY, eventData);
    }

    /**
     * Consumption results are only logged; no event goes to the host, and a failed consume leaves
     * the item owned for the next query to retry.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, @NonNull String token) {
        if (billingResult.responseCode == 0) {
            Log.d("billing", "Consume success: " + token);
        } else {
            Log.d("billing", "Consume failure: " + billingResult.responseCode);
        }
    }

    /**
     * Always returns true; the product list arrives later as a success or failure event.
     */
    private boolean refresh(JSONObject init_data) {
        sdkwhitebox.getActivity().runOnUiThread(() -> refreshNow(this, init_data));
        return true;
    }

    private static void refreshNow(sdkwhitebox_InAppBilling self, JSONObject init_data) {
        self.onRefresh(init_data);
    }

    /**
     * Reloads the id maps, then queries details for every configured product; when not connected
     * it starts connecting and reports failure right away, so the host has to call refresh again
     * once connected.
     */
    private void onRefresh(JSONObject init_data) {
        // The parse result is ignored; on a JSON error the maps are left as far as parsing got.
        updateProductsFromConfig(init_data);

        // Connection is started but not awaited, and no query is made on this call.
        if (!(billing_client != null && service_connected)) {
            startServiceConnection();

            String event_name = SDK_PRODUCT_FAILURE_KEY;
            JSONObject res = new JSONObject();

            try {
                res.put("error", "Billing client is not connected");
                // Here the error code is the string "1", while query failures from
                // onProductsQueried put the numeric response code.
                res.put("error_code", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, event_name, res);

            return;
        }
        // A refresh during a running query is dropped without any event; the running query's event
        // answers both.
        if (is_requesting_products) {
            return;
        }

        // Must be reset by onProductsQueried on every path below, or later refreshes would all be
        // dropped.
        is_requesting_products = true;
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();

        // Every configured product is queried with type "inapp", so the first-party and null
        // checks inside the loop cannot fire for these values.
        for (String product_id : sku_products) {
            QueryProductDetailsParams.Product.Builder product = new QueryProductDetailsParams.Product.Builder();
            product.productId = product_id;
            // Fixing the type to "inapp" keeps all products in one type, which the check below
            // requires.
            product.productType = "inapp";
            if ("first_party".equals(product.productType)) {
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            if (product.productId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            if (product.productType == null) {
                throw new IllegalArgumentException("Product type must be provided.");
            }
            products.add(new QueryProductDetailsParams.Product(product));
        }

        QueryProductDetailsParams.Builder builder = new QueryProductDetailsParams.Builder();
        // A config with no items makes this throw on the UI thread instead of raising a failure
        // event.
        if (products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        // Collects product types, skipping "play_pass_subs", so one set entry means one type; with
        // every type "inapp" the set holds one element.
        HashSet<String> productIdsSet = new HashSet<>();

        for (QueryProductDetailsParams.Product product : products) {
            if (!"play_pass_subs".equals(product.productType)) {
                productIdsSet.add(product.productType);
            }
        }

        // Mixed types, such as "inapp" with "subs", are rejected because one query takes one type.
        if (productIdsSet.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        builder.productList = zzu.zzj(products);
        QueryProductDetailsParams queryProductDetailsParams = new QueryProductDetailsParams(builder);

        // The listener routes the result back through productsQueriedTask, the same entry the
        // local failure branches use.
        ProductDetailsResponseListener listener =
                (billingResult, productDetailsList) -> productsQueriedTask(this, billingResult, productDetailsList);

        // Each branch below either calls productsQueriedTask directly or hands the listener to an
        // async task with a 30000 ms timeout, so onProductsQueried is reached on every path.
        BillingClientImpl impl = (BillingClientImpl) billing_client;
        if (!impl.isReady()) {
            productsQueriedTask(this, BillingResults.NOT_READY, new ArrayList<>());
        } else if (!impl.productDetailsSupported) {
            zzb.zzj("BillingClient", "Querying product details is not supported.");
            productsQueriedTask(this, BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED, new ArrayList<>());
        } else if (impl.executeAsync(new ProductDetailsQuery(impl, queryProductDetailsParams, listener), 30000L, new ResponseTimeout(listener, 1), impl.getExecutorService()) == null) {
            productsQueriedTask(this, impl.getNotReadyResult(), new ArrayList<>());
        }
    }

    /**
     * Turns a query result into onProductRequestSuccess, an object keyed by host key with each
     * product's fields, or onProductRequestFailure with the message and code.
     */
    private void onProductsQueried(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Cleared first so a refresh issued by a host event handler is accepted.
        is_requesting_products = false;
        JSONObject eventData = new JSONObject();
        String eventName;
        if (billingResult.responseCode == 0) {
            Log.d("billing", "Query products was successful.");
            eventName = SDK_PRODUCT_SUCCEED_KEY;

            for (ProductDetails details : productDetailsList) {
                // Details for ids that the current config no longer maps are ignored.
                if (!sku_2_key.containsKey(details.productId)) {
                    continue;
                }

                String key = sku_2_key.get(details.productId);
                JSONObject info = new JSONObject();

                // Details are stored only when the key has none yet, so a key keeps the first
                // details fetched for it even after later refreshes.
                if (!key_2_skudetails.containsKey(key)) {
                    key_2_skudetails.put(key, details);
                }
                if (getProductJSON(details, info)) {
                    try {
                        eventData.put(key, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e("billing", "Failed to query products: " + billingResult.responseCode);
            eventName = SDK_PRODUCT_FAILURE_KEY;
            try {
                eventData.put("error", billingResult.debugMessage);
                eventData.put("error_code", billingResult.responseCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On code -3 the connection is ended; service_connected stays as it was here, and
            // reconnecting needs a later startServiceConnection.
            if (billingResult.responseCode == -3) {
                billing_client.endConnection();
            }
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, eventName, eventData);
        Log.d("billing", "Initial products query finished");
    }

    /**
     * Public entry used both by the query listener and by onRefresh's direct failure calls.
     */
    public static void productsQueriedTask(sdkwhitebox_InAppBilling self, BillingResult billingResult, List<ProductDetails> list) {
        self.onProductsQueried(billingResult, list);
    }

    /**
     * Replaces any existing client with a new one and binds it to the Play Store billing service;
     * success is reported through the listener, which then marks the client connected and queries
     * owned purchases.
     */
    private void startServiceConnection() {
        // A call while a connection attempt is in progress is ignored; the flag is cleared by the
        // listener's callbacks.
        if (service_connecting) {
            return;
        }
        service_connecting = true;
        // The old client is ended so only one client and service binding stays active.
        if (billing_client != null) {
            billing_client.endConnection();
            billing_client = null;
        }

        Context context = sdkwhitebox.getActivity();
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        // This object is passed to the new client, which is then used by onPurchase, onRefresh and
        // queryPurchases.
        billing_client = new BillingClientImpl(true, context, this, null);
        Log.d(TAG, "Starting billing service.");

        // On setup code 0 it marks the client connected and starts a purchase query; in every case
        // it clears the connecting flag so a later call can retry.
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                service_connected = false;
                service_connecting = false;
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A failed setup leaves service_connected false, so later refreshes start a new
                // connection attempt.
                if (billingResult.responseCode == 0) {
                    service_connected = true;
                    queryPurchases();
                }
                service_connecting = false;
            }
        };

        BillingClientImpl impl = (BillingClientImpl) billing_client;
        BillingResult billingResult;

        // A freshly built client is normally not ready, so the binding branch below is the usual
        // path.
        if (impl.isReady()) {
            zzb.zzi("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingResult = BillingResults.OK;
            listener.onBillingSetupFinished(billingResult);
        } else {
            // State 1 is logged as already connecting and state 3 as closed; both report a result
            // without binding.
            if (impl.state == 1) {
                zzb.zzj("BillingClient", "Client is already in the process of connecting to billing service.");
                billingResult = BillingResults.IN_PROGRESS;
            } else if (impl.state == 3) {
                zzb.zzj("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                billingResult = BillingResults.NOT_READY;
            } else {
                // Set before binding so a concurrent attempt sees the connecting state; reset to 0
                // when binding cannot happen.
                impl.state = 1;

                BroadcastRegistrar registrar = impl.serviceBroadcastRegistrar;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                UpdateReceiver receiver = registrar.receiver;
                Context registrarContext = registrar.context;
                // The registered flag keeps the purchase-update receiver from being registered
                // twice on one registrar.
                if (!receiver.registered) {
                    // Android 13 and later take an explicit export flag; RECEIVER_EXPORTED lets
                    // broadcasts sent by the store app reach the receiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registrarContext.registerReceiver(receiver.registrar.receiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        registrarContext.registerReceiver(receiver.registrar.receiver, filter);
                    }
                    receiver.registered = true;
                }

                zzb.zzi("BillingClient", "Starting in-app billing setup.");
                impl.serviceConnection = new BillingServiceConnection(impl, listener);

                // The implicit intent only locates the service; Android 5 and later reject
                // bindService with an implicit intent, so an explicit component is built from the
                // match.
                Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                billingServiceIntent.setPackage("com.android.vending");

                // Only the first match is used, and only if it belongs to the Play Store package
                // with a class name.
                List<ResolveInfo> intentServices = impl.context.getPackageManager().queryIntentServices(billingServiceIntent, 0);
                if (intentServices != null && !intentServices.isEmpty()) {
                    ServiceInfo serviceInfo = intentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        // A service from another package is refused, so billing never binds to an
                        // unexpected provider.
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName componentName = new ComponentName(packageName, className);
                            Intent explicitServiceIntent = new Intent(billingServiceIntent);
                            explicitServiceIntent.setComponent(componentName);
                            explicitServiceIntent.putExtra("playBillingLibraryVersion", impl.playBillingLibraryVersion);
                            // On a successful bind the method returns without calling the
                            // listener; the connecting flag then stays true until a setup callback
                            // on the listener arrives.
                            if (impl.context.bindService(explicitServiceIntent, impl.serviceConnection, Context.BIND_AUTO_CREATE)) {
                                zzb.zzi("BillingClient", "Service was bonded successfully.");
                                return;
                            }

                            zzb.zzj("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            zzb.zzj("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }

                    // Reached when the match has no service info, is from another package, or the
                    // bind was refused.
                    impl.state = 0;
                    zzb.zzi("BillingClient", "Billing service unavailable on device.");
                    billingResult = BillingResults.SERVICE_UNAVAILABLE;
                } else {
                    impl.state = 0;
                    zzb.zzi("BillingClient", "Billing service unavailable on device.");
                    billingResult = BillingResults.SERVICE_UNAVAILABLE;
                }
            }

            // Every non-binding outcome reports its result at once; for a non-zero code this only
            // clears the connecting flag.
            listener.onBillingSetupFinished(billingResult);
        }
    }

    /**
     * Always returns true; the onRestored event follows only when the client is connected and the
     * query succeeds.
     */
    private boolean restore() {
        sdkwhitebox.getActivity().runOnUiThread(this::queryPurchases);
        return true;
    }

    /**
     * Asks the client for owned "inapp" purchases and passes a successful answer to
     * onQueryPurchasesFinished; used on setup, resume and restore, and does nothing while not
     * connected.
     */
    public void queryPurchases() {
        // No event is raised here, so a restore before connection gets no reply.
        if (!(billing_client != null && service_connected)) {
            return;
        }

        // Error responses are only logged, so the host receives onRestored only for successful
        // queries.
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.responseCode != 0) {
                    Log.w(TAG, "QueryPurchases() got an error response code: "+ billingResult.responseCode);
                }else {
                    onQueryPurchasesFinished(list);
                }
            }
        };
        BillingClientImpl impl;
        BillingResult billingResult;
        List<Purchase> purchases;

        impl = (BillingClientImpl) billing_client;
        // The branches below that do not start a task answer the listener directly with an empty
        // list, so an error code is only logged.
        if (!impl.isReady()) {
            billingResult = BillingResults.NOT_READY;
            purchases = zzu.zzk();
        } else if (TextUtils.isEmpty("inapp")) {
            zzb.zzj("BillingClient", "Please provide a valid product type.");
            billingResult = BillingResults.DEVELOPER_ERROR;
            purchases = zzu.zzk();
        } else {
            // The task runs on the client's executor with a 30000 ms timeout and a timeout handler
            // given the same listener.
            Future<?> future = impl.executeAsync(new QueryPurchasesTask(impl, "inapp", listener, 0), 30000L, new QueryTimeoutHandler(listener), impl.getExecutorService());

            // A started task answers through the listener later, so the direct call below must be
            // skipped.
            if (future != null) {
                return;
            }
            billingResult = impl.getNotReadyResult();
            purchases = zzu.zzk();
        }
        listener.onQueryPurchasesResponse(billingResult, purchases);
    }

    /**
     * Public entry that purchase posts to the UI thread; it forwards to onPurchase through
     * purchaseNow.
     */
    public static void purchaseTask(sdkwhitebox_InAppBilling self, String key) {
        purchaseNow(self, key);
    }

    private static void purchaseNow(sdkwhitebox_InAppBilling self, String key) {
        self.onPurchase(key);
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    private String getVersion() {
        return "5.0.0";
    }

    /**
     * Public entry that initWithConfig posts to the UI thread; it forwards to onInitWithConfig
     * through initWithConfigNow.
     */
    public static void initWithConfigTask(sdkwhitebox_InAppBilling self, JSONObject init_data) {
        initWithConfigNow(self, init_data);
    }
}
