/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games.snapshot;

/**
 * What a commit changes; a null field keeps the stored value.
 */
public class SnapshotMetadataChange {
    public final String description;
    public final Long progressValue;

    SnapshotMetadataChange(String description, Long progressValue) {
        this.description = description;
        this.progressValue = progressValue;
    }

    public static final class Builder {
        private String description;
        private Long progressValue;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, progressValue);
        }
    }
}
