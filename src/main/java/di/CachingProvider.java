/*
 * Wraps a provider so that its value is computed once, using double-checked locking on a volatile
 * field.
 */
package di;

import javax.inject.Provider;

/**
 * Calls its delegate on the first get() only and returns that value ever after, also to other
 * threads. UNINITIALIZED marks that no value is held yet.
 */
public final class CachingProvider<T> implements Provider<T> {
	public static final Object UNINITIALIZED = new Object();

	private Provider<T> delegate;
	private volatile Object instance = UNINITIALIZED;

	public CachingProvider(Provider<T> delegate) {
		this.delegate = delegate;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		Object result = instance;
		if (result == UNINITIALIZED) {
			synchronized (this) {
				// Reading again inside the lock stops two threads that both saw UNINITIALIZED from
				// calling the delegate twice. A null result is cached like any other value.
				result = instance;
				if (result == UNINITIALIZED) {
					result = delegate.get();
					instance = result;
					// Dropping the delegate lets it be garbage-collected once the value is held.
					delegate = null;
				}
			}
		}
		return (T) result;
	}
}
