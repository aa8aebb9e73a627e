/*
 * Builds one MessagingComponentImpl over the application context, two items and a configuration,
 * and checks how its object graph is shared. The view model, and the controller behind
 * presenterProvider, must each be a single object wired from the component's own resources, items,
 * configuration and message buffer. The tests also check which getters return the same object
 * every time, that MessagingEvents is shared while ChatPreferences is built on every get, and that
 * a null context, item list or configuration makes the constructor throw.
 */
package app.messaging.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import zendesk.classic.messaging.MessagingConfiguration;
import zendesk.classic.messaging.MessagingController;
import zendesk.classic.messaging.MessagingItem;

@RunWith(RobolectricTestRunner.class)
public class MessagingComponentImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<MessagingItem> items = Arrays.asList(new MessagingItem(), new MessagingItem());
    private final MessagingConfiguration config = new MessagingConfiguration();
    private final MessagingComponentImpl component = new MessagingComponentImpl(context, items, config, new androidx.activity.m_2());

    @Test
    public void viewModelIsOneObjectOverTheCachedController() {
        assertSame(component.getViewModel(), component.getViewModel());
        MessagingController controller = component.getViewModel().controller;
        // presenterProvider must return the very controller the view model holds, so it has to
        // hand back one object rather than build a new one each time.
        assertSame(component.presenterProvider.get(), controller);
        assertSame(component.getResources(), controller.resources);
        assertSame(items, controller.items);
        assertSame(config, controller.config);
        // This assertSame holds only if messageBufferProvider also returns one object on every
        // get.
        assertSame(component.messageBufferProvider.get(), controller.buffer);
    }

    @Test
    public void gettersReturnOneObjectEach() {
        assertSame(context.getResources(), component.getResources());
        assertNotNull(component.getPicasso());
        assertSame(component.getPicasso(), component.getPicasso());
        assertSame(config, component.getConfig());
        assertSame(component.getAttachmentStore(), component.getAttachmentStore());
        assertNotNull(component.getChatConfig());
        assertSame(component.getChatConfig(), component.getChatConfig());
    }

    @Test
    public void eventsAreSharedButChatPreferencesAreNew() {
        assertSame(component.messagingEventsProvider.get(), component.messagingEventsProvider.get());
        assertSame(context, component.messagingEventsProvider.get().context);
        // Each get builds a new ChatPreferences, while the shared events keep the context they
        // were built with.
        assertNotSame(component.chatPreferencesProvider.get(), component.chatPreferencesProvider.get());
    }

    @Test
    public void nullContextItemsOrConfigThrow() {
        androidx.activity.m_2 dependency = new androidx.activity.m_2();
        // Only the message for a null context is checked. For null items or a null config, only
        // the exception type is checked.
        assertEquals("instance cannot be null",
                assertThrows(NullPointerException.class, () -> new MessagingComponentImpl(null, items, config, dependency)).getMessage());
        assertThrows(NullPointerException.class, () -> new MessagingComponentImpl(context, null, config, dependency));
        assertThrows(NullPointerException.class, () -> new MessagingComponentImpl(context, items, null, dependency));
    }
}
