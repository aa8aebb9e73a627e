/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

/**
 * The messaging view model over one controller.
 */
public class l_2 {
    public final k_2 controller;

    public l_2(k_2 controller) {
        this.controller = controller;
    }
}
