/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private static final long FIRST_PLAYED = System.currentTimeMillis();

    public Task<Player> getCurrentPlayer() {
        // Always the same fixed player, unlike Play Games Services, which returns the signed-in
        // account's player.
        return Tasks.forResult(new Player("g0000000001", "Local Player", FIRST_PLAYED, System.currentTimeMillis()));
    }
}
