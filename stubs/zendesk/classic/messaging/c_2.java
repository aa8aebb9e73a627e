/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

import serialization.Serializer;

/**
 * Converts messaging payloads with one Serializer.
 */
public class c_2 {
    public final Serializer serializer;

    public c_2(Serializer serializer) {
        this.serializer = serializer;
    }
}
