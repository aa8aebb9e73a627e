/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it in JSON.
 */
public class ProductDetails {
    public static final class Offer {
        public final String formattedPrice;
        public final long priceMicros;
        public final String currency;
        public final String offerToken;

        Offer(JSONObject json) {
            this.formattedPrice = json.optString("formattedPrice");
            this.priceMicros = json.optLong("priceAmountMicros");
            this.currency = json.optString("priceCurrencyCode");
            this.offerToken = json.optString("offerIdToken");
        }
    }

    public final String productId;
    public final String productType;
    public final String title;
    public final String description;
    public final String skuDetailsToken;
    public final String serializedDocId;
    private final String packageName;
    private final Offer offer;

    public ProductDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        this.productId = details.getString("productId");
        this.productType = details.getString("type");
        this.title = details.optString("title");
        this.description = details.optString("description");
        this.skuDetailsToken = details.optString("skuDetailsToken");
        this.serializedDocId = details.optString("serializedDocid");
        this.packageName = details.optString("packageName");
        // Reads only the one-time offer; the library's ProductDetails also parses
        // subscriptionOfferDetails, which this stub ignores, so subscription products carry no
        // offers.
        JSONObject offerDetails = details.optJSONObject("oneTimePurchaseOfferDetails");
        this.offer = offerDetails == null ? null : new Offer(offerDetails);
    }

    public Offer getOffer() {
        return offer;
    }

    public String getPackageName() {
        return packageName;
    }
}
