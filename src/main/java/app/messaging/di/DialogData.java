package app.messaging.di;

/**
 * One request for a confirm dialog, as ConfirmDialogObserver receives it.
 */
public class DialogData {}
