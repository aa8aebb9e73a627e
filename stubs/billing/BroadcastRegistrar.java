/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import android.content.Context;

/**
 * The context and the receiver that hears the store's purchase broadcasts.
 */
public class BroadcastRegistrar {
    public final Context context;
    public final UpdateReceiver receiver;

    public BroadcastRegistrar(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.receiver = new UpdateReceiver(this, listener);
    }
}
