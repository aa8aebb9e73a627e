/*
 * Test helpers that make Robolectric resolve and bind a fake Play Store billing service and that
 * wait for the plug-in's asynchronous work to finish.
 */
package org.galdetia.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

/**
 * The engine's part that the host example and the plug-in tests share.
 */
public final class PluginHost {

    /** The store's billing service, installed under com.android.vending and bound for its BIND action, as Android would. */
    public static void installPlayStore(Application application, PlayStoreBillingService store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = PlayStoreBillingService.class.getName();
        // Registers the service so that Robolectric resolves the BIND intent to it.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        // Binding an intent equal to this one, the BIND action with the package and the resolved
        // component, connects to store as the service binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(component), component, store);
    }

    /** Lets the main looper and the plug-ins' background work settle. */
    public static void settle() throws InterruptedException {
        // Fifteen rounds of idling the main looper and sleeping 20 ms give roughly 300 ms; work
        // that needs longer is not waited for.
        for (int round = 0; round < 15; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
