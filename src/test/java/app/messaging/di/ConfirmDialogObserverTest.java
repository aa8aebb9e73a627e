/*
 * Calls ConfirmDialogObserver.onChanged directly, without LiveData, on a Robolectric
 * AppCompatActivity, and reads the result through ShadowDialog.getLatestDialog. The observer is
 * given a null second argument, so these tests cover only showing and dismissing the dialog. They
 * check the button labels, that each button dismisses its own dialog, that every value opens a new
 * dialog, and that null opens none.
 */
package app.messaging.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import serialization.Serializer;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogObserverTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final ConfirmDialogObserver observer = new ConfirmDialogObserver(activity, null, new Serializer());

    private Dialog show() {
        observer.onChanged(new DialogData());
        // Nothing else in these tests shows a dialog, so the latest recorded dialog is the one
        // onChanged just showed.
        return ShadowDialog.getLatestDialog();
    }

    private static Button button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void dataShowsAYesNoDialog() {
        Dialog dialog = show();
        assertTrue(dialog.isShowing());
        assertEquals("No", button(dialog, com.link.zen.match.R.id.zui_dialog_negative_button).getText().toString());
        assertEquals("Yes", button(dialog, com.link.zen.match.R.id.zui_dialog_positive_button).getText().toString());
    }

    @Test
    public void eachButtonClosesTheDialog() {
        Dialog first = show();
        button(first, com.link.zen.match.R.id.zui_dialog_negative_button).performClick();
        assertFalse(first.isShowing());
        Dialog second = show();
        assertNotSame(first, second);
        button(second, com.link.zen.match.R.id.zui_dialog_positive_button).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void nullShowsNothing() {
        // getLatestDialog is null until some dialog has been shown in the test, so this assert
        // proves that null showed nothing.
        observer.onChanged(null);
        assertNull(ShadowDialog.getLatestDialog());
        Dialog shown = show();
        // A null value arriving while a dialog exists must also leave that dialog as the latest
        // one.
        observer.onChanged(null);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
