/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String playerId;
    private final String displayName;
    private final long lastPlayedWithTimestamp;
    private final long retrievedTimestamp;

    Player(String playerId, String displayName, long lastPlayedWithTimestamp, long retrievedTimestamp) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        // Always this fixed text, unlike Play Games Services, where the title comes from the
        // player's profile and may be null.
        return "Local player";
    }

    public Uri getIconImageUri() {
        return Uri.parse("content://com.google.android.gms.games/players/" + playerId + "/icon");
    }

    public Uri getHiResImageUri() {
        return Uri.parse("content://com.google.android.gms.games/players/" + playerId + "/hires");
    }

    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }
}
