/* Stand-in for an obfuscated logging helper (not served here). */
package android.support.v4.media.session;

import android.util.Log;

public class b_2 {

    /**
     * Logs first and second joined, under tag.
     */
    public static void i(String first, String second, String tag) {
        Log.d(tag, first + second);
    }
}
