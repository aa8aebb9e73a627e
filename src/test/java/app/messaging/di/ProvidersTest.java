/*
 * Tests the messaging providers one at a time with hand-made inputs. The helper of wraps any value
 * as a Provider. ProviderFactory, ResourceProviderFactory and MiscProvider are each built from
 * such a provider and an int that chooses what get() returns. Each index is checked against the
 * type it yields and, where that type keeps the input, against the input itself; an input of the
 * wrong type makes get() throw ClassCastException. The singletons ItemListRegistry,
 * MainHandlerProvider, SerializerProvider and ModuleProviders are checked for single-use tokens
 * and a new value on every get.
 */
package app.messaging.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

import serialization.Serializer;
import storage.AttachmentStore;
import ui.ImageLoader;
import ui.ResourceHelper;
import zendesk.belvedere.BelvedereUi;
import zendesk.classic.messaging.MessagingConfiguration;
import zendesk.classic.messaging.MessagingController;
import zendesk.classic.messaging.MessagingEvents;
import zendesk.classic.messaging.MessagingItem;
import zendesk.classic.messaging.MessagingViewModel;
import zendesk.classic.messaging.c_2;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static Provider<Object> of(Object value) {
        // The lambda returns the same object on every get, just as ValueProvider does.
        return () -> value;
    }

    @Test
    public void itemListRegistryGivesAListOncePerToken() {
        List<MessagingItem> items = Collections.singletonList(new MessagingItem());
        String token = ItemListRegistry.INSTANCE.register(items);
        // Registering the same list twice gives two distinct token objects. assertNotSame compares
        // references, not string contents.
        assertNotSame(token, ItemListRegistry.INSTANCE.register(items));
        assertSame(items, ItemListRegistry.INSTANCE.take(token));
        // take removes the entry, so a second take with the same token gives null.
        assertNull(ItemListRegistry.INSTANCE.take(token));
    }

    @Test
    public void mainHandlerAndSerializerAreNewOnEachGet() {
        Handler handler = (Handler) MainHandlerProvider.InstanceHolder.INSTANCE.get();
        assertSame(Looper.getMainLooper(), handler.getLooper());
        assertNotSame(handler, MainHandlerProvider.InstanceHolder.INSTANCE.get());
        assertTrue(SerializerProvider.InstanceHolder.INSTANCE.get() instanceof Serializer);
        assertNotSame(SerializerProvider.InstanceHolder.INSTANCE.get(), SerializerProvider.InstanceHolder.INSTANCE.get());
        assertTrue(ModuleProviders.InstanceHolder.INSTANCE.get() instanceof ChatConfig);
    }

    @Test
    public void providerFactoryTypes() {
        Serializer serializer = new Serializer();
        assertSame(serializer, ((c_2) new ProviderFactory(of(serializer), 0).get()).serializer);
        // Index 1 builds a Picasso and index 2 a ChatPreferences from the provided Context. Index
        // 7 wraps a given Picasso in an ImageLoader.
        assertTrue(new ProviderFactory(of(activity), 1).get() instanceof Picasso);
        assertTrue(new ProviderFactory(of(activity), 2).get() instanceof ChatPreferences);
        Picasso picasso = new Picasso.Builder(activity).build();
        assertSame(picasso, ((ImageLoader) new ProviderFactory(of(picasso), 7).get()).picasso);
        // Index 0 expects a Serializer as input. An activity fails with ClassCastException when
        // get() is called, not when the factory is constructed.
        assertThrows(ClassCastException.class, () -> new ProviderFactory(of(activity), 0).get());
    }

    @Test
    public void resourceProviderFactoryTypes() {
        assertSame(activity, ((BelvedereUi.ImageStream) new ResourceProviderFactory(of(activity), 0).get()).activity);
        // Index 1 builds a MessageBuffer from a MessagingEvents, and the buffer starts with no
        // pending messages and no events. A MessagingEvents built with null ChatPreferences is
        // enough for this.
        MessageBuffer buffer = (MessageBuffer) new ResourceProviderFactory(of(new MessagingEvents(activity, null)), 1).get();
        assertTrue(buffer.pendingMessages.isEmpty() && buffer.events.isEmpty());
        // Index 2 returns the context's own Resources object. Index 3 wraps given Resources in a
        // ResourceHelper.
        assertSame(activity.getResources(), new ResourceProviderFactory(of(activity), 2).get());
        assertSame(activity.getResources(), ((ResourceHelper) new ResourceProviderFactory(of(activity.getResources()), 3).get()).resources);
        assertThrows(ClassCastException.class, () -> new ResourceProviderFactory(of(activity), 1).get());
    }

    @Test
    public void miscProviderTypes() {
        // The component is built with a null fourth argument, and the constructor accepts it.
        MessagingComponent component = new MessagingComponentImpl(activity, Collections.emptyList(), new MessagingConfiguration(), null);
        // For a component, index 0 yields Boolean.FALSE. For a Context, index 1 yields an
        // AttachmentStore. For a controller, index 2 yields a MessagingViewModel over that
        // controller.
        assertEquals(Boolean.FALSE, new MiscProvider(of(component), 0).get());
        Object store = new MiscProvider(of((Context) activity), 1).get();
        assertTrue(store instanceof AttachmentStore);
        MessagingController controller = new MessagingController(null, null, null, null);
        assertSame(controller, ((MessagingViewModel) new MiscProvider(of(controller), 2).get()).controller);
    }
}
