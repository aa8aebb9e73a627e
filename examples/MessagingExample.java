/*
 * Builds a MessagingComponentImpl on a Robolectric AppCompatActivity with two items and a fresh
 * configuration. It prints what the getters return, including whether two getViewModel calls give
 * one object and whether getConfig returns the argument. It then observes a MutableLiveData of
 * DialogData with a ConfirmDialogObserver and, for each answer, posts a new DialogData, idles the
 * main looper and clicks No, then Yes. A final null value checks that no new dialog appears, and a
 * list registered in ItemListRegistry is taken twice with the same token.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.messaging.di.ConfirmDialogObserver;
import app.messaging.di.DialogData;
import app.messaging.di.ItemListRegistry;
import app.messaging.di.MessagingComponentImpl;
import app.messaging.di.SerializerProvider;
import serialization.Serializer;
import zendesk.classic.messaging.MessagingConfiguration;
import zendesk.classic.messaging.MessagingItem;

/**
 * The messaging library's example: builds the component in an activity, prints its parts, shows
 * two confirm dialogs and answers them, and passes a list through ItemListRegistry.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingExample {

    @Test
    public void run() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<MessagingItem> items = Arrays.asList(new MessagingItem(), new MessagingItem());
        MessagingConfiguration config = new MessagingConfiguration();
        MessagingComponentImpl component = new MessagingComponentImpl(activity, items, config, new androidx.activity.m_2());

        System.out.println("view model: " + component.getViewModel() + " over controller " + component.getViewModel().controller);
        System.out.println("two getViewModel() calls give one object: " + (component.getViewModel() == component.getViewModel()));
        System.out.println("controller items: " + component.getViewModel().controller.items.size());
        System.out.println("resources: " + component.getResources());
        System.out.println("picasso: " + component.getPicasso());
        System.out.println("config is the argument: " + (component.getConfig() == config));
        System.out.println("attachment store: " + component.getAttachmentStore().directory);
        System.out.println("chat config: " + component.getChatConfig());

        MutableLiveData<DialogData> dialogs = new MutableLiveData<>();
        // The activity is the lifecycle owner, so the observer only receives values while the
        // activity is at least started; setup() has already brought it to resumed.
        dialogs.observe(activity, new ConfirmDialogObserver(activity, component.getViewModel(), (Serializer) SerializerProvider.InstanceHolder.INSTANCE.get()));
        String[] answers = {"No", "Yes"};
        // Each answer gets its own DialogData and therefore its own dialog. The click on the
        // chosen button is expected to close that dialog, which the second println of the loop
        // shows.
        for (String answer : answers) {
            dialogs.setValue(new DialogData());
            // Idling the main looper runs any work the observer posted, so the dialog is on screen
            // before getLatestDialog reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Button no = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_negative_button);
            Button yes = dialog.findViewById(com.link.zen.match.R.id.zui_dialog_positive_button);
            System.out.println("DialogData: dialog showing " + dialog.isShowing() + ", buttons " + no.getText() + " / " + yes.getText());
            (answer.equals("No") ? no : yes).performClick();
            System.out.println("pressed " + answer + ": dialog showing " + dialog.isShowing());
        }
        Dialog last = ShadowDialog.getLatestDialog();
        // The latest dialog was saved before this call, so comparing against it afterwards shows
        // whether null opened a new dialog.
        dialogs.setValue(null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("null: new dialog shown " + (ShadowDialog.getLatestDialog() != last));

        String token = ItemListRegistry.INSTANCE.register(items);
        // Both takes use the same token; the second one shows what a token returns once it has
        // been used.
        System.out.println("ItemListRegistry token " + token + ": first take " + ItemListRegistry.INSTANCE.take(token)
                + ", second take " + ItemListRegistry.INSTANCE.take(token));
    }
}
