/* Stand-in for an obfuscated helper that the billing library's code calls (not served here). */
package androidx.activity;

import android.os.Bundle;

public class l_2 {

    /**
     * A Bundle holding the one string value under key.
     */
    public static Bundle c(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
