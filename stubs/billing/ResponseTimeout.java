/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import java.util.ArrayList;

import androidx.activity.m_2;

/**
 * Tells the listener that a product-details query timed out.
 */
public class ResponseTimeout implements Runnable {
    public final ProductDetailsResponseListener listener;
    public final int operation;

    public ResponseTimeout(ProductDetailsResponseListener listener, int operation) {
        this.listener = listener;
        this.operation = operation;
    }

    @Override
    public void run() {
        m_2.E(24, operation, BillingResults.SERVICE_TIMEOUT);
        listener.onProductDetailsResponse(BillingResults.SERVICE_TIMEOUT, new ArrayList<>());
    }
}
