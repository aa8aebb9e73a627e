/* Stand-in for a Play Billing library helper (the library is not served here): written from its callers. */
package com.google.android.gms.internal.play_billing;

public final class zzm {
    public static <T> T zzc(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
