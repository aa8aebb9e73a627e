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
 * can be open only once at a time. A test's own call may add a conflicting version of a name;
 * every open of that name reports the conflict until it is resolved. Refuses while signed out.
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

        /** A conflict is named after the snapshot's unique name. */
        public String getConflictId() {
            return snapshot.getMetadata().getUniqueName();
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    /**
     * These maps are static, so every client in the process shares one in-memory store that
     * clear() empties, unlike Play Games Services, which keeps saved games with the player's
     * account.
     */
    static final Map<String, Snapshot> saved = new TreeMap<>();
    static final Set<String> open = new HashSet<>();
    static final Map<String, byte[]> conflicts = new TreeMap<>();

    public static void addConflict(String uniqueName, byte[] conflictingData) {
        conflicts.put(uniqueName, conflictingData);
    }

    public static void clear() {
        saved.clear();
        open.clear();
        conflicts.clear();
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata, int conflictPolicy) {
        return open(metadata.getUniqueName(), false, conflictPolicy);
    }

    /**
     * conflictPolicy is ignored and a pending conflict is always handed back to the caller, unlike
     * Play Games Services, which resolves it by itself under any policy but the manual one.
     */
    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        Task<DataOrConflict<Snapshot>> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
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
        byte[] conflictingData = conflicts.get(uniqueName);
        if (conflictingData == null) {
            return Tasks.forResult(new DataOrConflict<>(snapshot, null));
        }
        Snapshot conflicting = new Snapshot(metadata.freeze(), new SnapshotContents(conflictingData));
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
        snapshot.getSnapshotContents().closed = true;
        return Tasks.forResult(metadata.freeze());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        open.remove(snapshot.getMetadata().getUniqueName());
        snapshot.getSnapshotContents().closed = true;
        return Tasks.forResult(null);
    }

    /**
     * Stores the chosen side of the conflict and ends the conflict. The answer holds that data as
     * a new open snapshot, which the caller commits or discards.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (conflicts.remove(conflictId) == null) {
            return Tasks.forException(new IllegalStateException("No conflict " + conflictId));
        }
        SnapshotContents contents = snapshot.getSnapshotContents();
        saved.put(conflictId, new Snapshot(snapshot.getMetadata().freeze(), new SnapshotContents(contents.bytes)));
        contents.closed = true;
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(snapshot.getMetadata().freeze(), new SnapshotContents(contents.bytes)), null));
    }

    /**
     * forceReload is ignored and the list is always built anew from the in-memory store, where
     * Play Games Services may answer from its cache unless a reload is forced.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        Task<AnnotatedData<SnapshotMetadataBuffer>> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
        List<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : saved.values()) {
            list.add(snapshot.getMetadata().freeze());
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(list)));
    }

    /**
     * allowAddButton and allowDelete are not put in the intent, unlike Play Games Services, whose
     * selection screen shows or hides its add and delete buttons by them.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("com.google.android.gms.games.TITLE", title)
                .putExtra("com.google.android.gms.games.MAX_SNAPSHOTS", maxSnapshots));
    }
}
