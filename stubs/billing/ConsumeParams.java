/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

public class ConsumeParams {
    public String purchaseToken;
}
