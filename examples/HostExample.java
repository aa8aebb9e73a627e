/*
 * Runs both plug-ins from a JSON script inside a Robolectric activity. It first hands the activity
 * and an event listener to sdkwhitebox, then fills a PlayStoreBillingService with the script's
 * "store" products and installs it, and only then calls init on each plug-in. Each entry of
 * "steps" is one of three things: a lifecycle call sent to every plug-in by reflection, an
 * activity result sent to every plug-in, or a command sent to the plug-in whose getName equals
 * "sdk". After each step it settles, creates any ProxyBillingActivity the step started, and prints
 * and clears the events collected in the meantime.
 */
import static org.robolectric.Shadows.shadowOf;

import static org.galdetia.lib.PluginHost.installPlayStore;
import static org.galdetia.lib.PluginHost.settle;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.PlayStoreBillingService;

import org.galdetia.lib.sdkwhitebox_GameServices;
import org.galdetia.lib.sdkwhitebox_InAppBilling;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sdkwhitebox.lib.core.sdkwhitebox;
import org.sdkwhitebox.lib.core.sdkwhitebox_plugin;

/**
 * Does the game engine's part for both plug-ins: hands them the Activity, makes the stand-in Play
 * Store reachable as Android would, and plays the steps of the file named by -Dcommands=.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void play() throws Exception {
        // Without -Dcommands the path is examples/commands.json, which Paths.get resolves against
        // the working directory.
        String file = System.getProperty("commands", "examples/commands.json");
        JSONObject script = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        sdkwhitebox.setActivity(activity);
        // The listener only collects lines. They are printed after the step that raised them, so
        // each event appears under the step that caused it.
        sdkwhitebox.setEventListener((sdk, event, data) -> events.add("event " + sdk + " " + event + " " + data));

        PlayStoreBillingService store = new PlayStoreBillingService(activity.getApplication());
        JSONObject catalogue = script.getJSONObject("store");
        for (Iterator<String> ids = catalogue.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject product = catalogue.getJSONObject(id);
            store.addProduct(id, product.getString("title"), product.getString("description"),
                    product.getLong("price_micros"), product.getString("currency"));
        }
        // The catalogue is complete before the store is installed, and the store is installed
        // before any plug-in's init, so the plug-ins never see a half-filled store.
        installPlayStore(activity.getApplication(), store);

        // The order of this list fixes the order in which every lifecycle call and activity result
        // reaches the plug-ins, and the order of their names on each printed line.
        List<sdkwhitebox_plugin> plugins = new ArrayList<>();
        plugins.add(new sdkwhitebox_GameServices());
        plugins.add(new sdkwhitebox_InAppBilling());
        for (sdkwhitebox_plugin plugin : plugins) {
            plugin.init(activity);
        }

        ShadowActivity shadowActivity = shadowOf(activity);
        JSONArray steps = script.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("lifecycle")) {
                String call = step.getString("lifecycle");
                StringBuilder line = new StringBuilder(call);
                for (sdkwhitebox_plugin plugin : plugins) {
                    // The lifecycle name must be a public no-argument method of
                    // sdkwhitebox_plugin; otherwise getMethod throws NoSuchMethodException and the
                    // whole run ends. A void method gives null here, which prints only the plug-in
                    // name.
                    Object returned = sdkwhitebox_plugin.class.getMethod(call).invoke(plugin);
                    line.append(' ').append(plugin.getName()).append(returned == null ? "" : " -> " + returned);
                }
                System.out.println(line);
            } else if (step.has("activityResult")) {
                JSONObject result = step.getJSONObject("activityResult");
                StringBuilder line = new StringBuilder("onActivityResult " + result);
                for (sdkwhitebox_plugin plugin : plugins) {
                    // The Intent is always null, so only the two codes reach the plug-ins. Every
                    // plug-in gets the result, even after an earlier one has reported it handled.
                    boolean handled = plugin.onActivityResult(result.getInt("requestCode"), result.getInt("resultCode"), null);
                    line.append(' ').append(plugin.getName()).append(" -> ").append(handled);
                }
                System.out.println(line);
            } else {
                String sdk = step.getString("sdk");
                String command = step.getString("command");
                JSONObject output = new JSONObject();
                for (sdkwhitebox_plugin plugin : plugins) {
                    // A step whose sdk matches no plug-in name prints nothing at all.
                    if (plugin.getName().equals(sdk)) {
                        try {
                            // A step without "args" passes null on from optJSONObject. A
                            // RuntimeException from the command is printed instead of ending the
                            // run, so later steps still play.
                            boolean returned = plugin.callCommand(command, step.optJSONObject("args"), output);
                            System.out.println(sdk + " " + command + " -> " + returned + " " + output);
                        } catch (RuntimeException e) {
                            System.out.println(sdk + " " + command + " threw " + e);
                        }
                    }
                }
            }
            // settle is called before started activities and events are read, so whatever the
            // step's settled work produces is reported under this step and not the next one.
            settle();
            // Drains every activity the step started. Only a ProxyBillingActivity is actually
            // built from its Intent and settled again; any other activity is only printed.
            for (Intent started; (started = shadowActivity.getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started);
                if (started.getComponent() != null && started.getComponent().getClassName().equals(ProxyBillingActivity.class.getName())) {
                    Robolectric.buildActivity(ProxyBillingActivity.class, started).setup();
                    settle();
                }
            }
            for (String event : events) {
                System.out.println("  " + event);
            }
            // Cleared after printing, so each step lists only its own events.
            events.clear();
        }
    }
}
