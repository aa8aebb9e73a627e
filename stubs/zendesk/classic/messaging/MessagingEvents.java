/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

import android.content.Context;

import app.messaging.di.ChatPreferences;

/**
 * Messaging events of one chat, over its context and preferences.
 */
public class MessagingEvents {
    public final Context context;
    public final ChatPreferences preferences;

    public MessagingEvents(Context context, ChatPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }
}
