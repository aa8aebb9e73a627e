/*
 * Supplies Handlers bound to the main looper. Each get call creates a new Handler, while
 * InstanceHolder keeps one shared provider.
 */
package app.messaging.di;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Provider;

public final class MainHandlerProvider implements Provider {
	public MainHandlerProvider() {}

	@Override
	public Object get() {
		return new Handler(Looper.getMainLooper());
	}

	public static final class InstanceHolder {
		public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();
	}
}
