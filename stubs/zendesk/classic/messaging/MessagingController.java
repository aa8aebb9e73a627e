/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

import android.content.res.Resources;

import java.util.List;

import app.messaging.di.MessageBuffer;

/**
 * The messaging controller over what it was built from.
 */
public class MessagingController {
    public final Resources resources;
    public final List<MessagingItem> items;
    public final MessagingConfiguration config;
    public final MessageBuffer buffer;

    public MessagingController(Resources resources, List<MessagingItem> items, MessagingConfiguration config, MessageBuffer buffer) {
        this.resources = resources;
        this.items = items;
        this.config = config;
        this.buffer = buffer;
    }
}
