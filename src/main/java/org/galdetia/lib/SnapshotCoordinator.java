/*
 * A singleton that sits between callers and a SnapshotsClient. open marks a unique name as open
 * before the client's open runs. commitAndClose and discardAndClose mark the name closed when the
 * client's task completes, whether or not it succeeded, and a failed open marks it closed too.
 * waitForClosed returns the pending task for an open name, or a task already complete for any
 * other name. load passes straight through without touching the map. Every access to the map goes
 * through a synchronized method.
 */
package org.galdetia.lib;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes each snapshot call to the client and keeps track of which unique names are open, so that
 * a caller can wait until a name is closed before it opens that name again.
 */
public class SnapshotCoordinator {

    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    /**
     * One shared success result. Every waiter, and every answer for a closed name, completes with
     * this same object, which is why GameServicesTest can compare results with assertSame.
     */
    private static final Result CLOSED = () -> Status.RESULT_SUCCESS;

    /**
     * One entry per open name; its task completes when that name is closed.
     */
    private final Map<String, TaskCompletionSource<Result>> openNames = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * A name with no entry gets a task that is already complete, so callers can always chain on
     * the returned task without checking first.
     */
    public synchronized Task<Result> waitForClosed(String uniqueName) {
        TaskCompletionSource<Result> closing = openNames.get(uniqueName);
        return closing == null ? Tasks.forResult(CLOSED) : closing.getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata, int conflictPolicy) {
        // The name is marked before client.open is called, so a caller that asks while the open is
        // still running already has to wait.
        setOpen(metadata.getUniqueName());
        return closeOnFailure(metadata.getUniqueName(), client.open(metadata, conflictPolicy));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        setOpen(uniqueName);
        return closeOnFailure(uniqueName, client.open(uniqueName, createIfNotFound, conflictPolicy));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        String uniqueName = snapshot.getMetadata().getUniqueName();
        // A complete-listener fires on failure as well as on success, so a failed commit still
        // releases the name.
        return client.commitAndClose(snapshot, change).addOnCompleteListener(task -> setClosed(uniqueName));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        String uniqueName = snapshot.getMetadata().getUniqueName();
        return client.discardAndClose(snapshot).addOnCompleteListener(task -> setClosed(uniqueName));
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(SnapshotsClient client, boolean forceReload) {
        return client.load(forceReload);
    }

    private <T> Task<T> closeOnFailure(String uniqueName, Task<T> openTask) {
        // Only a failure closes the name here. A successful open leaves the name open until
        // commitAndClose or discardAndClose is called.
        return openTask.addOnFailureListener(e -> setClosed(uniqueName));
    }

    private synchronized void setOpen(String uniqueName) {
        // A second open of a name that is already open keeps the first entry, so a single close
        // releases everyone who has waited since the first open.
        if (!openNames.containsKey(uniqueName)) {
            openNames.put(uniqueName, new TaskCompletionSource<>());
        }
    }

    private synchronized void setClosed(String uniqueName) {
        // The entry is removed before its task is completed, so a later waitForClosed finds no
        // entry and gets a fresh completed task. Closing a name that was never opened does
        // nothing.
        TaskCompletionSource<Result> closing = openNames.remove(uniqueName);
        if (closing != null) {
            closing.setResult(CLOSED);
        }
    }
}
