/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

/**
 * A pending message.
 */
public class PendingMessage {}
