/* Stand-in for the Zendesk classic messaging SDK class of this name (not served here): only the members the project calls. */
package zendesk.classic.messaging;

import android.app.Dialog;
import android.view.View;

import app.messaging.di.ConfirmDialogObserver;
import app.messaging.di.DialogData;

/**
 * The confirm dialog's negative button: a click closes the dialog.
 */
public class NegativeButtonListener implements View.OnClickListener {
    public final ConfirmDialogObserver observer;
    public final Dialog dialog;
    public final DialogData dialogData;

    public NegativeButtonListener(ConfirmDialogObserver observer, Dialog dialog, DialogData dialogData) {
        this.observer = observer;
        this.dialog = dialog;
        this.dialogData = dialogData;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
