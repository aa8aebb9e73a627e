/* Stand-in for a Play Billing library helper (the library is not served here): written from its callers. */
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Unmodifiable lists: a copy, and the empty one.
 */
public final class zzu {
    public static <E> List<E> zzj(Collection<? extends E> elements) {
        return Collections.unmodifiableList(new ArrayList<>(elements));
    }

    public static <E> List<E> zzk() {
        return Collections.emptyList();
    }
}
