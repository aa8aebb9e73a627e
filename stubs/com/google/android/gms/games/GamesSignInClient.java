/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The local player is signed in unless a test's own call to setSignedIn(false) says otherwise.
 */
public class GamesSignInClient {
    private static boolean signedIn = true;
    /** How many explicit sign-ins were asked for. */
    public static int signInRequests;

    public static void setSignedIn(boolean signedIn) {
        GamesSignInClient.signedIn = signedIn;
    }

    /**
     * A failed task while the player is signed out (as the service answers SIGN_IN_REQUIRED), else null.
     */
    static <T> Task<T> refuseWhenSignedOut() {
        return signedIn ? null : Tasks.forException(new IllegalStateException("SIGN_IN_REQUIRED: the player is not signed in"));
    }

    public Task<AuthenticationResult> isAuthenticated() {
        if (!PlayGamesSdk.initialized) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        // Only counts here; the Play Games signIn shows the sign-in screen and can change the
        // player's state.
        signInRequests++;
        return isAuthenticated();
    }
}
