/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final long progressValue;
    /**
     * Used only by toString here; the Play Games SnapshotMetadata exposes it through
     * getLastModifiedTimestamp, which this stub lacks.
     */
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long progressValue, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.progressValue = progressValue;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(uniqueName, description, progressValue, lastModifiedTimestamp);
    }

    @Override
    public String toString() {
        return "SnapshotMetadata{" + uniqueName + ", " + description + ", progress " + progressValue + ", modified " + lastModifiedTimestamp + "}";
    }
}
