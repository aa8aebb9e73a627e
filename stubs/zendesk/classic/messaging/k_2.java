/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

import android.content.res.Resources;

import java.util.List;

import app.messaging.di.MessageBuffer;

/**
 * The messaging controller over what it was built from.
 */
public class k_2 {
    public final Resources resources;
    public final List<a_2> items;
    public final e_2 config;
    public final MessageBuffer buffer;

    public k_2(Resources resources, List<a_2> items, e_2 config, MessageBuffer buffer) {
        this.resources = resources;
        this.items = items;
        this.config = config;
        this.buffer = buffer;
    }
}
