/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

/**
 * The messaging view model over one controller.
 */
public class MessagingViewModel {
    public final MessagingController controller;

    public MessagingViewModel(MessagingController controller) {
        this.controller = controller;
    }
}
