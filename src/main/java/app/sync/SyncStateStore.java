/*
 * Owns the one mutable sync snapshot and a bounded in-memory log. Each set method reads the
 * current SyncSnapshot from the StateFlow and builds a replacement with SyncSnapshot.copy. The
 * copy mask has a cleared bit for each field the method changes, and setValue publishes the result
 * to collectors. The transactionId field copies the snapshot's id so log entries can be tagged:
 * setTransactionId sets both, and complete and fail null both. log stores each entry, trims the
 * list to 1000 and echoes it to the Android log.
 */
package app.sync;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Centralized state store for sync engine.
 * Provides reactive state observation with StateFlow.
 */
public final class SyncStateStore {

    /**
     * Starts from the no-argument SyncSnapshot: IDLE, online, and all counters 0.
     */
    public final MutableStateFlow<SyncSnapshot> stateFlow = StateFlowKt.MutableStateFlow(new SyncSnapshot());
    /**
     * state and mutableState are further names for the same flow object, so a write through any of
     * the three reaches every collector.
     */
    public final MutableStateFlow<SyncSnapshot> state = stateFlow;
    public final MutableStateFlow<SyncSnapshot> mutableState = stateFlow;

    /**
     * Holds SyncLogEntry objects, at most 1000 after each log call. The copy-on-write list lets
     * readers iterate while log appends.
     */
    public final CopyOnWriteArrayList logEntries = new CopyOnWriteArrayList();

    /**
     * Copied into every SyncLogEntry that log builds.
     */
    public String transactionId;

    public final void setPhase(SyncPhase syncPhase) {
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16760830 is 16777215 − 1 − 16384, which clears bits 0 and 14. The phase changes and
        // errorMessage is reset to null. A null syncPhase fails copy's phase check.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        syncPhase,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16760830
                )
        );

        // Logged after the snapshot update and tagged with the current transactionId.
        log(LogLevel.DEBUG, syncPhase, "Phase → " + syncPhase, null);
    }

    public final void setTransactionId(String transactionId) {
        // No null check here, so null clears the id both in this field and in the snapshot.
        this.transactionId = transactionId;
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16777213 clears only bit 1: the id lands in the snapshot's transactionId, and the same
        // value goes to this.transactionId for log entries.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        transactionId,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16777213
                )
        );
    }

    public final void setStagedVersion(String version) {
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16777207 clears only bit 3 (value 8), so stagedVersion is the only field that
        // changes. A null version clears it.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        version,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16777207
                )
        );
    }

    public final void setActiveVersion(String version) {
        Intrinsics.checkNotNullParameter(version, "version");
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16777199 clears only bit 4 (value 16), activeVersion.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        null,
                        version,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16777199
                )
        );
    }

    public final void setOnline(boolean online) {
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16769023 clears only bit 13 (value 8192), isOnline.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        online,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16769023
                )
        );
    }

    public final void setSyncBlockReason(String reason) {
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16646143 clears only bit 17 (value 131072). A null reason clears syncBlockReason.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        reason,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16646143
                )
        );
    }

    public final void markStarted() {
        long currentTimeMillis = System.currentTimeMillis();
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 4194303 sets bits 0 to 21 and leaves bits 22 and 23 clear. lastActivationAttemptAt
        // gets the current time, lastActivationResult gets "started", and every other field is
        // kept.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        currentTimeMillis,
                        "started",
                        4194303
                )
        );
    }

    public final void setManifestFetchResult(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 14680063 clears only bit 21 (value 2097152). lastManifestFetchAt keeps its old
        // value.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        result,
                        0,
                        null,
                        14680063
                )
        );
    }

    public final void setActivationResult(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 8388607 clears only bit 23, the top field. The attempt time written by markStarted
        // stays.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        null,
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        result,
                        8388607
                )
        );
    }

    /**
     * durationMs is the sync duration in milliseconds as given by the caller; it is stored and
     * logged, not measured here.
     */
    public final void complete(long durationMs) {
        long currentTimeMillis = System.currentTimeMillis();
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16606204 clears bits 0, 1, 10, 11, 12, 15 and 17: phase IDLE, transactionId null,
        // lastSyncAt and lastSuccessAt now, consecutiveFailures 0, syncDurationMs durationMs,
        // syncBlockReason null. errorMessage is kept.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        (SyncSnapshot) mutableStateFlow.getValue(),
                        SyncPhase.IDLE,
                        null,
                        null,
                        null,
                        null,
                        0.0f,
                        0,
                        0,
                        0,
                        0,
                        currentTimeMillis,
                        currentTimeMillis,
                        0,
                        false,
                        null,
                        durationMs,
                        0,
                        null,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        16606204
                )
        );

        // Cleared after the snapshot update and before logging, so the completion log entry has a
        // null transaction id.
        this.transactionId = null;

        log(
                LogLevel.INFO,
                SyncPhase.IDLE,
                "Sync completed in " + durationMs + "ms",
                null
        );
    }

    public final void fail(String error) {
        Intrinsics.checkNotNullParameter(error, "error");

        MutableStateFlow mutableStateFlow = this.stateFlow;

        SyncSnapshot syncSnapshot =
                (SyncSnapshot) mutableStateFlow.getValue();

        long currentTimeMillis = System.currentTimeMillis();

        // Example: after two failures in a row the snapshot holds 2, and this call stores 3.
        int consecutiveFailures =
                ((SyncSnapshot) mutableStateFlow.getValue())
                        .consecutiveFailures + 1;

        SyncPhase syncPhase = SyncPhase.ERROR;

        // Mask 16755708 clears bits 0, 1, 10, 12 and 14, since 16777215 − 16755708 = 21507 = 16384
        // + 4096 + 1024 + 2 + 1. The result is phase ERROR, transactionId null, lastSyncAt now,
        // the incremented count and the error text. lastSuccessAt and syncDurationMs are kept.
        mutableStateFlow.setValue(
                SyncSnapshot.copy(
                        syncSnapshot,

                        syncPhase,

                        null,
                        null,
                        null,
                        null,

                        0.0f,

                        0,
                        0,
                        0,
                        0,

                        currentTimeMillis,

                        0,

                        consecutiveFailures,

                        false,

                        error,

                        0,
                        0,

                        null,

                        0,
                        0,
                        0,

                        null,

                        0,

                        null,

                        16755708
                )
        );

        // As in complete, cleared before the log call, so the failure entry has no transaction id.
        this.transactionId = null;

        log(
                LogLevel.ERROR,
                syncPhase,
                "Sync failed: " + error,
                null
        );
    }

    public final void log(LogLevel logLevel, SyncPhase syncPhase, String message, Map map) {
        Intrinsics.checkNotNullParameter(message, "message");
        // map is passed to the entry as given and may be null; message must not be null.
        SyncLogEntry syncLogEntry = new SyncLogEntry(logLevel, syncPhase, message, this.transactionId, map);
        CopyOnWriteArrayList copyOnWriteArrayList = this.logEntries;
        copyOnWriteArrayList.add(syncLogEntry);
        // Removes the oldest entries from the front until at most 1000 remain.
        while (copyOnWriteArrayList.size() > 1000) {
            copyOnWriteArrayList.remove(0);
        }

        // A null logLevel makes this switch throw NullPointerException, after the entry has
        // already been stored.
        switch (logLevel) {
            case DEBUG:
                Log.d("SyncStateStore", "[" + syncPhase + "] " + message);
                return;
            case INFO:
                Log.i("SyncStateStore", "[" + syncPhase + "] " + message);
                return;
            case WARN:
                Log.w("SyncStateStore", "[" + syncPhase + "] " + message);
                return;
            case ERROR:
            // FATAL shares Log.e with ERROR.
            case FATAL:
                Log.e("SyncStateStore", "[" + syncPhase + "] " + message);
                return;
            // Any other level is stored in logEntries but not printed.
            default:
                return;
        }
    }

    public final void updateState(Function1<? super SyncSnapshot, SyncSnapshot> function1) {
        // Applies the function to the current snapshot and publishes what it returns. Any mix of
        // fields can change in one update without a mask.
        stateFlow.setValue(function1.invoke(stateFlow.getValue()));
    }

    /** Marks the device offline with the reason as the sync block reason. */
    public final void markOffline(String reason) {
        // These are two separate updates, so a collector may see the device offline with the
        // previous block reason before the second update lands.
        setOnline(false);
        setSyncBlockReason(reason);
    }

    public final void reset() {
        MutableStateFlow mutableStateFlow = this.stateFlow;

        // Mask 16711679 clears only bit 16 (value 65536). The only change is journalEntries rising
        // by one from the current snapshot; phase, versions and counters are kept.
        mutableStateFlow.setValue(SyncSnapshot.copy((SyncSnapshot) mutableStateFlow.getValue(), null, null, null, null, null, 0.0f, 0, 0, 0, 0, 0L, 0L, 0, false, null, 0L, ((SyncSnapshot) mutableStateFlow.getValue()).journalEntries + 1, null, 0L, 0L, 0L, null, 0L, null, 16711679));
    }

    /**
     * Nothing to do here, because the field initializers create the flow and the log list.
     */
    public SyncStateStore() {
    }
}
