/* Stand-in for the Play Store's in-app billing service interface (the store is not rebuilt here): the calls the
   billing client stand-in makes. Answers are Bundles with RESPONSE_CODE and DEBUG_MESSAGE. */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {
    /**
     * 0 when the store serves that billing API version for the product type.
     */
    int isBillingSupported(int apiVersion, String packageName, String type);

    /**
     * DETAILS_LIST: one JSON text per known product id of ITEM_ID_LIST.
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    /**
     * BUY_INTENT: the PendingIntent of the store's purchase screen for that product.
     */
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams);

    /**
     * INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned purchases.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
