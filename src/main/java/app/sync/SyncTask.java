/*
 * Immutable sync task record holding an id, type, priority, payload map, retry counters, and
 * creation and schedule times. Retries are expressed through copy, which returns a new task with a
 * changed retry count and schedule time and keeps every other field, leaving the original instance
 * unaltered. equals and hashCode cover all eight fields.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

/**
 * A single sync task with its retry and scheduling state.
 */
public final class SyncTask {
    public final String id;
    public final TaskType type;
    public final TaskPriority priority;
    public final Map payload;
    /**
     * Attempts made so far. Nothing here keeps it at or below maxRetries.
     */
    public final int retryCount;
    public final int maxRetries;
    public final long createdAt;
    public final long scheduledAt;

    public SyncTask(String id, TaskType type, TaskPriority priority, Map payload, int retryCount, int maxRetries, long createdAt, long scheduledAt) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(priority, "priority");
        Intrinsics.checkNotNullParameter(payload, "payload");
        this.id = id;
        this.type = type;
        this.priority = priority;
        this.payload = payload;
        this.retryCount = retryCount;
        this.maxRetries = maxRetries;
        this.createdAt = createdAt;
        this.scheduledAt = scheduledAt;
    }

    /**
     * Returns a copy of the task with the given retry count and schedule time.
     */
    public static SyncTask copy(SyncTask syncTask, int retryCount, long scheduledAt) {
        // Keeps id, type, priority, payload, maxRetries and createdAt from the source task. For
        // example, a task with retryCount 0 and maxRetries 3 copied with (1, t) yields retryCount
        // 1, maxRetries 3 and scheduledAt t, with the original createdAt.
        int maxRetries = syncTask.maxRetries;
        long createdAt = syncTask.createdAt;
        String id = syncTask.id;
        Intrinsics.checkNotNullParameter(id, "id");
        TaskType type = syncTask.type;
        // type is checked here even though the constructor does not check it, so copying a task
        // whose type is null fails.
        Intrinsics.checkNotNullParameter(type, "type");
        TaskPriority priority = syncTask.priority;
        Intrinsics.checkNotNullParameter(priority, "priority");
        // The same payload map instance is passed on, so the copy and the source share it.
        Map payload = syncTask.payload;
        Intrinsics.checkNotNullParameter(payload, "payload");
        return new SyncTask(id, type, priority, payload, retryCount, maxRetries, createdAt, scheduledAt);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncTask)) {
            return false;
        }
        SyncTask syncTask = (SyncTask) obj;
        if (!Intrinsics.areEqual(this.id, syncTask.id)) {
            return false;
        }
        if (this.type != syncTask.type) {
            return false;
        }
        if (this.priority != syncTask.priority) {
            return false;
        }
        if (!Intrinsics.areEqual(this.payload, syncTask.payload)) {
            return false;
        }
        if (this.retryCount != syncTask.retryCount) {
            return false;
        }
        if (this.maxRetries != syncTask.maxRetries) {
            return false;
        }
        if (this.createdAt != syncTask.createdAt) {
            return false;
        }
        return this.scheduledAt == syncTask.scheduledAt;
    }

    public final int hashCode() {
        // Folds id, type, priority, payload, retryCount, maxRetries and createdAt in order, then
        // adds scheduledAt, matching the fields compared in equals.
        return Long.hashCode(this.scheduledAt) + DataClassMethods.hashLong(this.createdAt, DataClassMethods.hashInt(this.maxRetries, DataClassMethods.hashInt(this.retryCount, (this.payload.hashCode() + ((this.priority.hashCode() + ((this.type.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)) * 31, 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SyncTask(id=");
        sb.append(this.id);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", priority=");
        sb.append(this.priority);
        sb.append(", payload=");
        sb.append(this.payload);
        sb.append(", retryCount=");
        sb.append(this.retryCount);
        sb.append(", maxRetries=");
        sb.append(this.maxRetries);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", scheduledAt=");
        return DataClassMethods.appendLast(sb, this.scheduledAt, ")");
    }
}
