/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

/**
 * Data from the in-memory service, which is never stale.
 */
public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        // Always fresh here; Play Games gives true for stale cached data.
        return false;
    }
}
