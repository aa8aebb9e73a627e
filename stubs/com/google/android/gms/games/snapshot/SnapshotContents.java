/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * The bytes of one open snapshot. A commit, discard or resolve closes them; closed contents can
 * no longer be read or written.
 */
public class SnapshotContents {
    public byte[] bytes;
    public boolean closed;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IllegalStateException("Must provide a previously opened SnapshotContents");
        }
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (closed) {
            throw new IllegalStateException("Must provide a previously opened SnapshotContents");
        }
        bytes = content.clone();
        return true;
    }
}
