/*
 * A Provider that builds a new ChatConfig on every request.
 */
package app.messaging.di;

import javax.inject.Provider;

/**
 * Each get() returns a new ChatConfig. InstanceHolder shares one provider, not one config.
 */
public final class ModuleProviders implements Provider {

	public ModuleProviders() {
	}

	@Override
	public Object get() {
		return new ChatConfig();
	}

	/**
	 * The holder class is loaded, and INSTANCE created, only on first access.
	 */
	public static final class InstanceHolder {
		public static final ModuleProviders INSTANCE = new ModuleProviders();
	}
}
