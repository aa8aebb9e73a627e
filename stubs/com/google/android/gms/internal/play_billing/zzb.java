/* Stand-in for a Play Billing library helper (the library is not served here): written from its callers. */
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

/**
 * Logging, and the response code and debug message of a store answer.
 */
public final class zzb {
    public static void zzi(String tag, String message) {
        Log.i(tag, message);
    }

    public static void zzj(String tag, String message) {
        Log.w(tag, message);
    }

    public static void zzk(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /**
     * A missing answer is an error (6); an answer without a code is OK (0).
     */
    public static int zzb(Bundle bundle, String tag) {
        if (bundle == null) {
            zzj(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String zzf(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
