/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Saved games by unique name. A commit keeps the bytes, description and progress value; a name
 * can be open only once at a time. A test's own call may give the next open a conflict.
 */
public class SnapshotsClient {

    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static final class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    static final Map<String, Snapshot> saved = new TreeMap<>();
    static final Set<String> open = new HashSet<>();
    private static byte[] nextConflict;

    public static void conflictOnNextOpen(byte[] conflictingData) {
        nextConflict = conflictingData;
    }

    public static void clear() {
        saved.clear();
        open.clear();
        nextConflict = null;
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata, int conflictPolicy) {
        return open(metadata.getUniqueName(), false, conflictPolicy);
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        if (open.contains(uniqueName)) {
            return Tasks.forException(new IllegalStateException("Snapshot " + uniqueName + " is already open"));
        }
        Snapshot stored = saved.get(uniqueName);
        if (stored == null && !createIfNotFound) {
            return Tasks.forException(new IllegalArgumentException("No snapshot named " + uniqueName));
        }
        SnapshotMetadata metadata = stored == null ? new SnapshotMetadata(uniqueName, null, 0, 0) : stored.getMetadata();
        byte[] bytes = stored == null ? new byte[0] : stored.getSnapshotContents().bytes;
        open.add(uniqueName);
        Snapshot snapshot = new Snapshot(metadata.freeze(), new SnapshotContents(bytes));
        if (nextConflict == null) {
            return Tasks.forResult(new DataOrConflict<>(snapshot, null));
        }
        Snapshot conflicting = new Snapshot(metadata.freeze(), new SnapshotContents(nextConflict));
        nextConflict = null;
        return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(snapshot, conflicting)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata old = snapshot.getMetadata();
        if (!open.remove(old.getUniqueName())) {
            return Tasks.forException(new IllegalStateException("Snapshot " + old.getUniqueName() + " is not open"));
        }
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.description != null ? change.description : old.getDescription(),
                change.progressValue != null ? change.progressValue : old.getProgressValue(),
                System.currentTimeMillis());
        saved.put(metadata.getUniqueName(), new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents().bytes)));
        return Tasks.forResult(metadata.freeze());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        open.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : saved.values()) {
            list.add(snapshot.getMetadata().freeze());
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(list)));
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("com.google.android.gms.games.TITLE", title)
                .putExtra("com.google.android.gms.games.MAX_SNAPSHOTS", maxSnapshots));
    }
}
