/*
 * Builds one dependency from a delegate's value, picked by an integer type. Type 0 passes a
 * Serializer to c_2, type 1 builds a Picasso from a context, and type 2 builds ChatPreferences
 * from a context. Any other value builds an ImageLoader from a Picasso. Each get call asks the
 * delegate again and creates a new object, so sharing one result depends on how callers wrap this
 * provider.
 */
package app.messaging.di;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Provider;

import serialization.Serializer;
import ui.ImageLoader;

public final class ProviderFactory implements Provider {
    public final int type;
    public final Provider delegate;

    public ProviderFactory(Provider delegate, int type) {
        this.type = type;
        this.delegate = delegate;
    }

    // The type selects which dependency is built from the delegate's value.
    @Override
    public Object get() {
        switch (this.type){
            case 0:
                final Serializer serializer = (Serializer) this.delegate.get();
                return new zendesk.classic.messaging.c_2(serializer);
            case 1:
                final Context context = (Context)delegate.get();
                final Picasso picasso = (new Picasso.Builder(context)).build();
                // A null Picasso throws NullPointerException instead of being returned.
                Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable @Provides method");
                return picasso;
            case 2:
                final Context provideChatPreferencesParam = (Context) this.delegate.get();
                return new ChatPreferences(provideChatPreferencesParam);
            default:
                final Picasso loaderPicasso = (Picasso) this.delegate.get();
                return new ImageLoader(loaderPicasso);
        }
    }
}
