/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> metadata;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
        this.metadata = metadata;
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return metadata.iterator();
    }

    /** Drops the data that the buffer holds. */
    public void release() {
        metadata.clear();
    }
}
