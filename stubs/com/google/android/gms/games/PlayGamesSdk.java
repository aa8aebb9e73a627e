/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static boolean initialized;

    public static void initialize(Context context) {
        // Only sets a flag, where the real call sets up the SDK.
        initialized = true;
    }
}
