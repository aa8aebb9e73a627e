/*
 * Shows a yes/no confirmation dialog each time an observed value changes. onChanged casts the
 * value to DialogData and does nothing for null. Otherwise it builds a new Dialog on the injected
 * activity from the messaging dialog layout, clears the title and message texts, and sets the
 * button labels. The "no" button gets a NegativeButtonListener that holds this observer, the
 * dialog and the data, while "yes" only dismisses the dialog.
 */
package app.messaging.di;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import javax.inject.Inject;

import serialization.Serializer;

public class ConfirmDialogObserver implements Observer {

    public final zendesk.classic.messaging.MessagingViewModel viewModel;
    public final AppCompatActivity activity;
    public final Serializer serializer;

    @Inject
    public ConfirmDialogObserver(AppCompatActivity activity,
                                 zendesk.classic.messaging.MessagingViewModel viewModel,
                                 Serializer serializer) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.serializer = serializer;
    }

    /**
     * A non-null value that is not a DialogData throws ClassCastException at the cast below.
     */
    @Override
    public void onChanged(Object listObject) {
        DialogData dialogData = (DialogData) listObject;
        if (dialogData == null) {
            return;
        }

        // Each call creates its own Dialog, and earlier dialogs are not dismissed here.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(com.link.zen.match.R.layout.zui_messaging_dialog);
        TextView title = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_title);
        TextView message = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_message);
        Button positiveButton = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_positive_button);
        Button negativeButton = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_negative_button);
        TextInputEditText input = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_input);
        TextInputLayout textInputLayout = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_input_layout);
        // Passing this observer lets the listener reach its public viewModel, activity and
        // serializer fields.
        negativeButton.setOnClickListener(new zendesk.classic.messaging.NegativeButtonListener(this, dialog, dialogData));
        positiveButton.setOnClickListener(view -> dialog.dismiss());

        // The window title and both text views are set to null, so the dialog opens with no title
        // or message text.
        dialog.setTitle(null);
        message.setText(null);
        title.setText(null);

        negativeButton.setText(com.link.zen.match.R.string.zui_button_label_no);
        positiveButton.setText(com.link.zen.match.R.string.zui_button_label_yes);

        dialog.show();
    }

}
