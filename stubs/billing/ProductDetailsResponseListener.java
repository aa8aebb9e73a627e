/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
