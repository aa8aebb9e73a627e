/*
 * Robolectric tests that drive the in-app billing plug-in through callCommand with JSON arguments
 * and check the events it reports, against a PlayStoreBillingService fake whose catalogue is
 * filled in setUp. The plug-in's events reach the sdkwhitebox listener and are kept as "name data"
 * strings, read back in order by event(). Calls must go in order: the store is installed, then
 * init, then refreshProducts, before purchase or getProduct can work; connect() does this and
 * clears the events. Because the plug-in works on background threads and the main looper, every
 * command goes through call(), which settles both and runs any billing proxy activity it started.
 */
package org.galdetia.lib;

import static org.galdetia.lib.PluginHost.installPlayStore;
import static org.galdetia.lib.PluginHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.PlayStoreBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sdkwhitebox.lib.core.sdkwhitebox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    /**
     * Maps plug-in keys to store ids in lenient JSON that org.json accepts; vip_pass has no
     * product in the store, so only two products come back and getProduct for vip fails.
     */
    private static final String CONFIG = "{config:{items:{small:{id:'gems_small'},noads:{id:'no_ads'},vip:{id:'vip_pass'}}}}";
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity, store,
     * plug-in and event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PlayStoreBillingService store = new PlayStoreBillingService(activity.getApplication());
    private final sdkwhitebox_InAppBilling plugin = new sdkwhitebox_InAppBilling();
    private final List<String> events = new ArrayList<>();
    private JSONObject output;

    @Before
    public void setUp() throws Exception {
        // The activity must be set before any command runs, since the plug-in binds and starts the
        // billing proxy from it.
        sdkwhitebox.setActivity(activity);
        sdkwhitebox.setEventListener((sdk, event, data) -> events.add(event + " " + data));
        // Prices are in micros: 990000 becomes price 0.99 shown as $0.99, and 2490000 becomes
        // €2.49.
        store.addProduct("gems_small", "Small gem pack", "100 gems", 990000, "USD");
        store.addProduct("no_ads", "No ads", "Removes the ads", 2490000, "EUR");
    }

    /** Calls the command, lets it settle and runs the billing proxy it started, as Android would. */
    private boolean call(String command, String args) throws Exception {
        // A fresh output per call means getProduct's result is compared only with what that
        // command wrote.
        output = new JSONObject();
        boolean returned = plugin.callCommand(command, new JSONObject(args), output);
        settle();
        // Robolectric records started activities without running them, so the billing proxy is
        // built here from its intent to carry out the buy flow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            Robolectric.buildActivity(ProxyBillingActivity.class, started).setup();
            // Settles again so the proxy's result reaches the plug-in before the events are
            // checked.
            settle();
        }
        return returned;
    }

    private void connect() throws Exception {
        installPlayStore(activity.getApplication(), store);
        assertTrue(call("init", CONFIG));
        assertTrue(call("refreshProducts", CONFIG));
        // init reports onRestored and refreshProducts reports onProductRequestSuccess; clearing
        // them lets tests read their own events from index 0.
        events.clear();
    }

    private List<String> owned() {
        // Asks the fake store directly for its owned in-app purchase data, so an empty list shows
        // that a purchase was consumed.
        return store.getPurchases(9, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private JSONObject event(int index, String name) throws Exception {
        // The whole event is the failure message; the trailing space keeps one name from matching
        // a longer name it prefixes.
        assertTrue(events.get(index), events.get(index).startsWith(name + " "));
        return new JSONObject(events.get(index).substring(name.length() + 1));
    }

    @Test
    public void initConnectsAndRestoresNothingOwned() throws Exception {
        installPlayStore(activity.getApplication(), store);
        assertTrue(call("init", CONFIG));
        // With a store installed and nothing owned, init reports exactly one restore with an empty
        // list.
        assertEquals(Collections.singletonList("onRestored {\"data\":[]}"), events);
    }

    @Test
    public void refreshProductsReadsTheCatalogue() throws Exception {
        installPlayStore(activity.getApplication(), store);
        call("init", CONFIG);
        events.clear();
        assertTrue(call("refreshProducts", CONFIG));
        JSONObject products = event(0, "onProductRequestSuccess");
        assertEquals(2, products.length());
        JSONObject small = products.getJSONObject("small");
        assertEquals("Small gem pack", small.getString("title"));
        assertEquals("100 gems", small.getString("description"));
        assertEquals("$0.99", small.getString("price_locale"));
        assertEquals("USD", small.getString("currency"));
        assertEquals(0.99, small.getDouble("price"), 1e-6);
        assertEquals("€2.49", products.getJSONObject("noads").getString("price_locale"));
        assertTrue(call("getProduct", "{key:'small'}"));
        assertEquals(small.toString(), output.toString());
        // A key whose product the store never returned gives false.
        assertFalse(call("getProduct", "{key:'vip'}"));
    }

    @Test
    public void purchasesEndCancelledUnlessATestPays() throws Exception {
        connect();
        assertTrue(call("purchase", "{name:'small'}"));
        assertTrue(call("purchase", "{name:'noads'}"));
        // Without markNextPurchasePaid, each buy flow ends cancelled with an empty payload and
        // leaves nothing owned.
        assertEquals(Arrays.asList("onCanceled {}", "onCanceled {}"), events);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void paidPurchaseSucceedsAndIsConsumed() throws Exception {
        connect();
        store.markNextPurchasePaid();
        call("purchase", "{name:'small'}");
        JSONObject success = event(0, "onSuccess");
        assertEquals("small", success.getString("name"));
        JSONObject transaction = success.getJSONObject("transaction");
        assertEquals("gems_small", transaction.getString("sku"));
        // The token reported matches purchaseToken inside the raw purchase data.
        assertEquals(transaction.getString("token"), new JSONObject(transaction.getString("purchase_data")).getString("purchaseToken"));
        assertFalse(transaction.getString("order_id").isEmpty() || transaction.getString("signature").isEmpty());
        // Consuming the paid purchase reports no further event, and the store no longer lists it
        // as owned.
        assertEquals(1, events.size());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void ownedPurchaseIsRestoredAndConsumed() throws Exception {
        connect();
        String token = store.grantPurchase("no_ads");
        assertTrue(call("restoreProducts", "{}"));
        JSONObject restored = event(0, "onRestored").getJSONArray("data").getJSONObject(0);
        assertEquals("noads", restored.getString("name"));
        assertEquals("No ads", restored.getJSONObject("info").getString("title"));
        assertEquals(token, restored.getJSONObject("transaction").getString("token"));
        assertTrue(owned().isEmpty());
        // onResume restores again; the purchase was consumed, so this second onRestored has no
        // data.
        plugin.onResume();
        settle();
        assertEquals("onRestored {\"data\":[]}", events.get(1));
    }

    @Test
    public void withoutAStoreRefreshReportsNotConnected() throws Exception {
        call("init", CONFIG);
        // Without an installed store, init reports nothing, not even an empty restore.
        assertTrue(events.isEmpty());
        call("refreshProducts", CONFIG);
        assertEquals("Billing client is not connected", event(0, "onProductRequestFailure").getString("error"));
    }

    @Test
    public void storeErrorOnTheBuyFlowIsAFailure() throws Exception {
        connect();
        store.removeProduct("gems_small");
        call("purchase", "{name:'small'}");
        JSONObject error = event(0, "onFailure").getJSONObject("error");
        // After the product is removed from the store, the buy flow reports the store's code 4 and
        // its message as onFailure.
        assertEquals(4, error.getInt("code"));
        assertEquals("Item is not available for purchase.", error.getString("message"));
        store.grantPurchase("no_ads");
        call("purchase", "{name:'noads'}");
        // Buying an item that the store already holds as owned adds no event, so the only event is
        // the earlier failure.
        assertEquals(1, events.size());
    }

    @Test
    public void onDestroyEndsTheConnection() throws Exception {
        connect();
        assertTrue(call("getVersion", "{}"));
        // The version reported is the billing client's playBillingLibraryVersion.
        assertEquals("5.0.0", output.getString("version"));
        assertTrue(call("setDebug", "{debug:true}"));
        // setDebug without a debug argument gives false.
        assertFalse(call("setDebug", "{}"));
        plugin.onDestroy();
        // After onDestroy the client is disconnected, so a refresh fails the same way as without a
        // store.
        call("refreshProducts", CONFIG);
        assertEquals("Billing client is not connected", event(0, "onProductRequestFailure").getString("error"));
    }
}
