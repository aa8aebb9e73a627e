/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

/**
 * A response code of the store (0 OK, 1 user cancelled, 2 service unavailable, 4 item unavailable,
 * 5 developer error, 6 error, 7 already owned, 8 not owned, -1 disconnected, -2 not supported,
 * -3 timeout) and its debug message.
 */
public class BillingResult {
    public int responseCode;
    public String debugMessage = "";

    static BillingResult of(int responseCode, String debugMessage) {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
