/*
 * The constructor does not check its argument, so a null instance is stored and handed back
 * unchanged.
 */
package di;

import javax.inject.Provider;

/**
 * Returns the one instance it was built with on every get().
 */
public final class ValueProvider<T> implements Provider<T> {
	public final T instance;

	public ValueProvider(T instance) {
		this.instance = instance;
	}

	@Override
	public T get() {
		return instance;
	}
}
