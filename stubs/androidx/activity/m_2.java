/* Stand-in for an obfuscated helper (not served here): the attachment dependency type of the messaging graph and
   the billing failure logger. */
package androidx.activity;

import android.util.Log;

import billing.BillingResult;

public class m_2 {

    /**
     * Logs a failed billing step: the reason, the operation and the store's answer.
     */
    public static void E(int reason, int operation, BillingResult result) {
        Log.w("BillingLogger", "reason " + reason + ", operation " + operation + ": " + result);
    }
}
