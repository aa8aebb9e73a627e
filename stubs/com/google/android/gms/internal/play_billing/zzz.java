/* Stand-in for a Play Billing library helper (the library is not served here): written from its callers. */
package com.google.android.gms.internal.play_billing;

import java.util.List;

public final class zzz {
    /**
     * The first element, or defaultValue for an empty list.
     */
    public static <T> T zza(List<? extends T> list, T defaultValue) {
        return list.isEmpty() ? defaultValue : list.get(0);
    }
}
