/*
 * Builds one dependency from a delegate's value, picked by an integer type. Type 0 passes an
 * AppCompatActivity to BelvedereUi.a, type 1 builds a MessageBuffer from MessagingEvents, and type
 * 2 returns the context's Resources. Any other value builds a ResourceHelper from Resources. Each
 * get call asks the delegate again. A delegate value of the wrong type fails with
 * ClassCastException at that branch's cast.
 */
package app.messaging.di;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import javax.inject.Provider;

import ui.ResourceHelper;
import zendesk.belvedere.BelvedereUi;

public final class ResourceProviderFactory implements Provider {
    public final int type;
    public final Provider delegate;

    public ResourceProviderFactory(Provider delegate, int type) {
        this.type = type;
        this.delegate = delegate;
    }

    // The type selects which dependency is built from the delegate's value.
    @Override
    public Object get() {
        switch (this.type) {
            case 0:
                AppCompatActivity appCompatActivity = (AppCompatActivity) this.delegate.get();
                return BelvedereUi.a(appCompatActivity);
            case 1:
                Object messagingEvents = this.delegate.get();
                return new MessageBuffer((zendesk.classic.messaging.MessagingEvents) messagingEvents);
            case 2:
                Context context = (Context) this.delegate.get();
                Resources resources = context.getResources();
                // A null Resources from the context throws NullPointerException here instead of
                // being returned.
                Objects.requireNonNull(resources, "Cannot return null from a non-@Nullable @Provides method");
                return resources;
            default:
                Resources appResources = (Resources) this.delegate.get();
                return new ResourceHelper(appResources);
        }
    }
}
