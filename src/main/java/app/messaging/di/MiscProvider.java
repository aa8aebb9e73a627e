/*
 * Turns a delegate's value into one dependency picked by an integer type. Type 0 checks a
 * component's configuration and returns Boolean.FALSE, and type 1 builds an AttachmentStore from a
 * context. Any other type wraps a MessagingController in a new MessagingViewModel. The delegate
 * must supply the type each branch casts to, or get throws ClassCastException.
 */
package app.messaging.di;

import android.content.Context;

import java.util.Objects;

import javax.inject.Provider;

import storage.AttachmentStore;

public final class MiscProvider implements Provider {
    public final int type;
    public final Provider delegate;


    public MiscProvider(Provider delegate, int type) {
        this.type = type;
        this.delegate = delegate;
    }

    // The type selects which dependency is built from the delegate's value.
    @Override
    public Object get() {
        switch (this.type) {
            case 0:
                final MessagingComponent component = (MessagingComponent) this.delegate.get();
                // A null configuration throws NullPointerException here; otherwise this branch
                // yields false.
                Objects.requireNonNull(component.getConfig());
                return Boolean.FALSE;
            case 1:
                Context context = (Context) this.delegate.get();
                AttachmentStore attachmentPersistence = AttachmentStore.create(context);
                Objects.requireNonNull(attachmentPersistence, "Cannot return null from a non-@Nullable @Provides method");
                return attachmentPersistence;
            default:
                Object messagingController = this.delegate.get();
                return new zendesk.classic.messaging.MessagingViewModel((zendesk.classic.messaging.MessagingController) messagingController);
        }

    }
}
