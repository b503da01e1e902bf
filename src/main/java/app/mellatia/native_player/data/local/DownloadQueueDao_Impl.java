/*
 * Keeps the download queue in the SQLite table download_queue through Room and offers it as
 * suspend calls: each method hands a Callable to CoroutinesRoom.execute along with the Kotlin
 * continuation. A row's state is one of the strings written in the SQL here. PENDING rows are
 * handed out by getPending in priority order. updateProgress can write any state with a byte
 * count, such as DOWNLOADING, which getActive and countActive look for. markCompleted and
 * markFailed end a transfer, while pauseAll and resumeAll move rows in and out of PAUSED. Reads
 * map every column into a DownloadQueueEntity. Writes reuse one cached statement per query, each
 * in its own transaction on the one RoomDatabase that all methods share.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds no row data of its own, so all queue state lives in the table, and every call reads or
 * writes whatever the last committed transaction left there.
 */
public final class DownloadQueueDao_Impl implements DownloadQueueDao {
    /**
     * The one database that every query, statement and transaction in this class runs against; the
     * statements and adapters below are built on it too.
     */
    private final RoomDatabase __db;
    /**
     * Each SharedSQLiteStatement field wraps one fixed write query. acquire hands out Room's
     * cached compiled copy and release gives it back, so every use pairs the two in a finally
     * block; while a copy is out, acquire builds a fresh one instead of reusing it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;
    private final SharedSQLiteStatement __preparedStmtOfMarkFailed;
    private final SharedSQLiteStatement __preparedStmtOfMarkCompleted;
    private final SharedSQLiteStatement __preparedStmtOfPauseAll;
    private final SharedSQLiteStatement __preparedStmtOfResumeAll;
    private final SharedSQLiteStatement __preparedStmtOfCleanCompleted;
    private final SharedSQLiteStatement __preparedStmtOfRemove;
    /**
     * For upsert, this tries the insertion adapter first and, if that insert fails on a
     * unique-constraint conflict, runs the update adapter with the same entity.
     */
    private final EntityUpsertionAdapter<DownloadQueueEntity> __upsertionAdapterOfDownloadQueueEntity;

    public DownloadQueueDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The state comes from the caller rather than being fixed in the SQL, so this is
                // the one prepared write here that can set any state value along with the byte
                // count.
                return "UPDATE download_queue SET state = ?, bytesDownloaded = ?, updatedAt = ? WHERE assetId = ?";
            }
        };
        this.__preparedStmtOfMarkFailed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // retryCount is raised inside the SQL, so no read is needed first: a row at
                // retryCount 2 becomes 3 in the same write. maxRetries is not compared here.
                return "UPDATE download_queue SET state = 'FAILED', errorMessage = ?, retryCount = retryCount + 1, updatedAt = ? WHERE assetId = ?";
            }
        };
        this.__preparedStmtOfMarkCompleted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Copies totalBytes into bytesDownloaded, so a row at 4200 of 5000 bytes ends at
                // 5000 of 5000, whatever the last progress write left.
                return "UPDATE download_queue SET state = 'COMPLETED', bytesDownloaded = totalBytes, updatedAt = ? WHERE assetId = ?";
            }
        };
        this.__preparedStmtOfPauseAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only DOWNLOADING rows change. PENDING, FAILED and COMPLETED rows keep their
                // state, and afterwards getActive and countActive find nothing until some row is
                // set to DOWNLOADING again.
                return "UPDATE download_queue SET state = 'PAUSED', updatedAt = ? WHERE state = 'DOWNLOADING'";
            }
        };
        this.__preparedStmtOfResumeAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Paused rows go back to PENDING, not DOWNLOADING, so they wait in the queue
                // again and getPending returns them once more.
                return "UPDATE download_queue SET state = 'PENDING', updatedAt = ? WHERE state = 'PAUSED'";
            }
        };
        this.__preparedStmtOfCleanCompleted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The comparison is strict: with before = 1000, a COMPLETED row whose updatedAt is
                // 999 is deleted and one at 1000 stays. Rows in any other state are never removed
                // by this query.
                return "DELETE FROM download_queue WHERE state = 'COMPLETED' AND updatedAt < ?";
            }
        };
        this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes the row whatever its state, including one still DOWNLOADING or PAUSED.
                return "DELETE FROM download_queue WHERE assetId = ?";
            }
        };
        // Both halves get this DAO and the same database, so the insert and the fallback update of
        // one upsert run inside the transaction that upsert opens.
        this.__upsertionAdapterOfDownloadQueueEntity = new EntityUpsertionAdapter<>(new DownloadQueueEntityInsertionAdapter(this, __db), new DownloadQueueEntityUpdateAdapter(this, __db));
    }

    /**
     * Empty because every column in this class is read and bound as a plain String, int or long,
     * with no type converter in between.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object upsert(final DownloadQueueEntity entity, Continuation<? super Unit> continuation) {
        // true marks this as a write for CoroutinesRoom, so the callable runs on Room's
        // transaction dispatcher rather than the plain query one.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The explicit transaction spans the insert attempt and any fallback update, so
                // the entity is written by one or the other and nothing half-done is committed.
                __db.beginTransaction();
                try {
                    __upsertionAdapterOfDownloadQueueEntity.upsert(entity);
                    // Reached only after upsert returns; if either half throws, this line is
                    // skipped and endTransaction in the finally rolls the work back.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPending(Continuation<? super List<DownloadQueueEntity>> continuation) {
        // A lower priority number comes first, and ties go to the older createdAt. For example,
        // priority 0 created at 200 is returned before priority 1 created at 100. PAUSED rows wait
        // for resumeAll and are left out.
        final String sql = "SELECT * FROM download_queue WHERE state = 'PENDING' ORDER BY priority ASC, createdAt ASC";
        // Takes a pooled query object with zero bind arguments; it goes back to the pool only
        // through release, which the finally block calls after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // false means a plain read with no transaction of its own; the list reaches the caller
        // through the continuation.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadQueueEntity>>() {
            @Override
            public List<DownloadQueueEntity> call() {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                List<DownloadQueueEntity> _result;
                try {
                    // Column positions are looked up by name once, before the loop.
                    // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a
                    // column, so the mapping fails loudly rather than reading the wrong field.
                    int _columnIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
                    int _columnIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _columnIndexOfExpectedChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedChecksum");
                    int _columnIndexOfExpectedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSize");
                    int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    int _columnIndexOfBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesDownloaded");
                    int _columnIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
                    int _columnIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
                    int _columnIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
                    int _columnIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "tempFilePath");
                    int _columnIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
                    int _columnIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
                    int _columnIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
                    int _columnIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _columnIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    int _columnIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledAt");
                    // getCount sizes the list up front. When no row is PENDING, the loop never
                    // runs and the caller gets an empty list, not null.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpAssetId = _cursor.getString(_columnIndexOfAssetId);
                        String _tmpUrl = _cursor.getString(_columnIndexOfUrl);
                        // Only expectedChecksum, tempFilePath, mimeType, campaignId and
                        // errorMessage are checked with isNull and may come back null; the other
                        // twelve columns are read as they are.
                        String _tmpExpectedChecksum = _cursor.isNull(_columnIndexOfExpectedChecksum) ? null : _cursor.getString(_columnIndexOfExpectedChecksum);
                        long _tmpExpectedSize = _cursor.getLong(_columnIndexOfExpectedSize);
                        int _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
                        String _tmpState = _cursor.getString(_columnIndexOfState);
                        long _tmpBytesDownloaded = _cursor.getLong(_columnIndexOfBytesDownloaded);
                        long _tmpTotalBytes = _cursor.getLong(_columnIndexOfTotalBytes);
                        int _tmpRetryCount = _cursor.getInt(_columnIndexOfRetryCount);
                        int _tmpMaxRetries = _cursor.getInt(_columnIndexOfMaxRetries);
                        String _tmpTempFilePath = _cursor.isNull(_columnIndexOfTempFilePath) ? null : _cursor.getString(_columnIndexOfTempFilePath);
                        String _tmpMimeType = _cursor.isNull(_columnIndexOfMimeType) ? null : _cursor.getString(_columnIndexOfMimeType);
                        String _tmpCampaignId = _cursor.isNull(_columnIndexOfCampaignId) ? null : _cursor.getString(_columnIndexOfCampaignId);
                        String _tmpErrorMessage = _cursor.isNull(_columnIndexOfErrorMessage) ? null : _cursor.getString(_columnIndexOfErrorMessage);
                        long _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt);
                        long _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt);
                        long _tmpScheduledAt = _cursor.getLong(_columnIndexOfScheduledAt);
                        // The constructor takes the 17 values in table column order. A new column
                        // has to be added here, in the index lookups of all four mapping methods
                        // and in both adapters' bind.
                        _result.add(new DownloadQueueEntity(_tmpAssetId, _tmpUrl, _tmpExpectedChecksum, _tmpExpectedSize, _tmpPriority, _tmpState, _tmpBytesDownloaded, _tmpTotalBytes, _tmpRetryCount, _tmpMaxRetries, _tmpTempFilePath, _tmpMimeType, _tmpCampaignId, _tmpErrorMessage, _tmpCreatedAt, _tmpUpdatedAt, _tmpScheduledAt));
                    }
                } finally {
                    // Runs even when mapping throws, so neither the cursor nor the pooled query is
                    // left open after a bad row.
                    _cursor.close();
                    _statement.release();
                }
                return _result;
            }
        }, continuation);
    }

    @Override
    public Object getByAssetId(final String assetId, Continuation<? super DownloadQueueEntity> continuation) {
        // Looks up by the same column that the update adapter uses in its WHERE clause.
        final String sql = "SELECT * FROM download_queue WHERE assetId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        // Fills the single placeholder that acquire was told to expect with its argument count of
        // 1.
        _statement.bindString(1, assetId);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadQueueEntity>() {
            @Override
            public DownloadQueueEntity call() {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                DownloadQueueEntity _result;
                try {
                    int _columnIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
                    int _columnIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _columnIndexOfExpectedChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedChecksum");
                    int _columnIndexOfExpectedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSize");
                    int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    int _columnIndexOfBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesDownloaded");
                    int _columnIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
                    int _columnIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
                    int _columnIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
                    int _columnIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "tempFilePath");
                    int _columnIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
                    int _columnIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
                    int _columnIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
                    int _columnIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _columnIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    int _columnIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledAt");
                    // Starts as null, so an unknown assetId reaches the caller as null instead of
                    // an exception.
                    _result = null;
                    // Only the first row is mapped; any further rows with the same assetId would
                    // be ignored.
                    if (_cursor.moveToFirst()) {
                        String _tmpAssetId = _cursor.getString(_columnIndexOfAssetId);
                        String _tmpUrl = _cursor.getString(_columnIndexOfUrl);
                        String _tmpExpectedChecksum = _cursor.isNull(_columnIndexOfExpectedChecksum) ? null : _cursor.getString(_columnIndexOfExpectedChecksum);
                        long _tmpExpectedSize = _cursor.getLong(_columnIndexOfExpectedSize);
                        int _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
                        String _tmpState = _cursor.getString(_columnIndexOfState);
                        long _tmpBytesDownloaded = _cursor.getLong(_columnIndexOfBytesDownloaded);
                        long _tmpTotalBytes = _cursor.getLong(_columnIndexOfTotalBytes);
                        int _tmpRetryCount = _cursor.getInt(_columnIndexOfRetryCount);
                        int _tmpMaxRetries = _cursor.getInt(_columnIndexOfMaxRetries);
                        String _tmpTempFilePath = _cursor.isNull(_columnIndexOfTempFilePath) ? null : _cursor.getString(_columnIndexOfTempFilePath);
                        String _tmpMimeType = _cursor.isNull(_columnIndexOfMimeType) ? null : _cursor.getString(_columnIndexOfMimeType);
                        String _tmpCampaignId = _cursor.isNull(_columnIndexOfCampaignId) ? null : _cursor.getString(_columnIndexOfCampaignId);
                        String _tmpErrorMessage = _cursor.isNull(_columnIndexOfErrorMessage) ? null : _cursor.getString(_columnIndexOfErrorMessage);
                        long _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt);
                        long _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt);
                        long _tmpScheduledAt = _cursor.getLong(_columnIndexOfScheduledAt);
                        _result = new DownloadQueueEntity(_tmpAssetId, _tmpUrl, _tmpExpectedChecksum, _tmpExpectedSize, _tmpPriority, _tmpState, _tmpBytesDownloaded, _tmpTotalBytes, _tmpRetryCount, _tmpMaxRetries, _tmpTempFilePath, _tmpMimeType, _tmpCampaignId, _tmpErrorMessage, _tmpCreatedAt, _tmpUpdatedAt, _tmpScheduledAt);
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }
                return _result;
            }
        }, continuation);
    }

    @Override
    public Object getActive(Continuation<? super List<DownloadQueueEntity>> continuation) {
        // Has no ORDER BY, unlike getPending, so callers get no particular order among active
        // rows.
        final String sql = "SELECT * FROM download_queue WHERE state = 'DOWNLOADING'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadQueueEntity>>() {
            @Override
            public List<DownloadQueueEntity> call() {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                List<DownloadQueueEntity> _result;
                try {
                    int _columnIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
                    int _columnIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _columnIndexOfExpectedChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedChecksum");
                    int _columnIndexOfExpectedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSize");
                    int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    int _columnIndexOfBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesDownloaded");
                    int _columnIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
                    int _columnIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
                    int _columnIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
                    int _columnIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "tempFilePath");
                    int _columnIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
                    int _columnIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
                    int _columnIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
                    int _columnIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _columnIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    int _columnIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledAt");
                    // An empty list, never null, when nothing is DOWNLOADING, for example right
                    // after pauseAll.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpAssetId = _cursor.getString(_columnIndexOfAssetId);
                        String _tmpUrl = _cursor.getString(_columnIndexOfUrl);
                        String _tmpExpectedChecksum = _cursor.isNull(_columnIndexOfExpectedChecksum) ? null : _cursor.getString(_columnIndexOfExpectedChecksum);
                        long _tmpExpectedSize = _cursor.getLong(_columnIndexOfExpectedSize);
                        int _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
                        String _tmpState = _cursor.getString(_columnIndexOfState);
                        long _tmpBytesDownloaded = _cursor.getLong(_columnIndexOfBytesDownloaded);
                        long _tmpTotalBytes = _cursor.getLong(_columnIndexOfTotalBytes);
                        int _tmpRetryCount = _cursor.getInt(_columnIndexOfRetryCount);
                        int _tmpMaxRetries = _cursor.getInt(_columnIndexOfMaxRetries);
                        String _tmpTempFilePath = _cursor.isNull(_columnIndexOfTempFilePath) ? null : _cursor.getString(_columnIndexOfTempFilePath);
                        String _tmpMimeType = _cursor.isNull(_columnIndexOfMimeType) ? null : _cursor.getString(_columnIndexOfMimeType);
                        String _tmpCampaignId = _cursor.isNull(_columnIndexOfCampaignId) ? null : _cursor.getString(_columnIndexOfCampaignId);
                        String _tmpErrorMessage = _cursor.isNull(_columnIndexOfErrorMessage) ? null : _cursor.getString(_columnIndexOfErrorMessage);
                        long _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt);
                        long _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt);
                        long _tmpScheduledAt = _cursor.getLong(_columnIndexOfScheduledAt);
                        // Same mapping as getPending. The four read methods each hold their own
                        // copy of it, so a change in one has to be made in all four.
                        _result.add(new DownloadQueueEntity(_tmpAssetId, _tmpUrl, _tmpExpectedChecksum, _tmpExpectedSize, _tmpPriority, _tmpState, _tmpBytesDownloaded, _tmpTotalBytes, _tmpRetryCount, _tmpMaxRetries, _tmpTempFilePath, _tmpMimeType, _tmpCampaignId, _tmpErrorMessage, _tmpCreatedAt, _tmpUpdatedAt, _tmpScheduledAt));
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }
                return _result;
            }
        }, continuation);
    }

    @Override
    public Object getByCampaign(final String campaignId, Continuation<? super List<DownloadQueueEntity>> continuation) {
        // Returns rows of every state for the campaign, unordered. A row whose campaignId is NULL
        // never matches, because NULL = ? is not true in SQL.
        final String sql = "SELECT * FROM download_queue WHERE campaignId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        _statement.bindString(1, campaignId);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadQueueEntity>>() {
            @Override
            public List<DownloadQueueEntity> call() {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                List<DownloadQueueEntity> _result;
                try {
                    int _columnIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
                    int _columnIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _columnIndexOfExpectedChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedChecksum");
                    int _columnIndexOfExpectedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSize");
                    int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    int _columnIndexOfBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesDownloaded");
                    int _columnIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBytes");
                    int _columnIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
                    int _columnIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
                    int _columnIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "tempFilePath");
                    int _columnIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
                    int _columnIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
                    int _columnIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
                    int _columnIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _columnIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    int _columnIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledAt");
                    // An unknown campaignId gives an empty list rather than null.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpAssetId = _cursor.getString(_columnIndexOfAssetId);
                        String _tmpUrl = _cursor.getString(_columnIndexOfUrl);
                        String _tmpExpectedChecksum = _cursor.isNull(_columnIndexOfExpectedChecksum) ? null : _cursor.getString(_columnIndexOfExpectedChecksum);
                        long _tmpExpectedSize = _cursor.getLong(_columnIndexOfExpectedSize);
                        int _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
                        String _tmpState = _cursor.getString(_columnIndexOfState);
                        long _tmpBytesDownloaded = _cursor.getLong(_columnIndexOfBytesDownloaded);
                        long _tmpTotalBytes = _cursor.getLong(_columnIndexOfTotalBytes);
                        int _tmpRetryCount = _cursor.getInt(_columnIndexOfRetryCount);
                        int _tmpMaxRetries = _cursor.getInt(_columnIndexOfMaxRetries);
                        String _tmpTempFilePath = _cursor.isNull(_columnIndexOfTempFilePath) ? null : _cursor.getString(_columnIndexOfTempFilePath);
                        String _tmpMimeType = _cursor.isNull(_columnIndexOfMimeType) ? null : _cursor.getString(_columnIndexOfMimeType);
                        String _tmpCampaignId = _cursor.isNull(_columnIndexOfCampaignId) ? null : _cursor.getString(_columnIndexOfCampaignId);
                        String _tmpErrorMessage = _cursor.isNull(_columnIndexOfErrorMessage) ? null : _cursor.getString(_columnIndexOfErrorMessage);
                        long _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt);
                        long _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt);
                        long _tmpScheduledAt = _cursor.getLong(_columnIndexOfScheduledAt);
                        _result.add(new DownloadQueueEntity(_tmpAssetId, _tmpUrl, _tmpExpectedChecksum, _tmpExpectedSize, _tmpPriority, _tmpState, _tmpBytesDownloaded, _tmpTotalBytes, _tmpRetryCount, _tmpMaxRetries, _tmpTempFilePath, _tmpMimeType, _tmpCampaignId, _tmpErrorMessage, _tmpCreatedAt, _tmpUpdatedAt, _tmpScheduledAt));
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }
                return _result;
            }
        }, continuation);
    }

    @Override
    public Object getRemainingBytes(Continuation<? super Long> continuation) {
        // Sums the bytes still to fetch over unfinished rows: a PENDING row at 0 of 500 and a
        // PAUSED row at 400 of 1000 give 500 + 600 = 1100. FAILED and COMPLETED rows are left out
        // of the sum.
        final String sql = "SELECT SUM(totalBytes - bytesDownloaded) FROM download_queue WHERE state IN ('PENDING', 'DOWNLOADING', 'PAUSED')";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
            @Override
            public Long call() {
                // The result is a boxed Long so that an empty queue can come back as null instead
                // of 0; callers have to handle that null.
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // SUM over no rows yields NULL
                    return _cursor.moveToFirst() && !_cursor.isNull(0) ? Long.valueOf(_cursor.getLong(0)) : null;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object countActive(Continuation<? super Integer> continuation) {
        // COUNT(*) always returns exactly one row, so the count is 0, not null, when nothing is
        // DOWNLOADING.
        final String sql = "SELECT COUNT(*) FROM download_queue WHERE state = 'DOWNLOADING'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The 0 fallback only covers a cursor with no row at all.
                    return _cursor.moveToFirst() ? Integer.valueOf(_cursor.getInt(0)) : Integer.valueOf(0);
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateProgress(final String assetId, final String state, final long bytesDownloaded, final long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Every placeholder is bound again on each call, so no value from an earlier call
                // carries over on the reused statement.
                SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
                // Indices follow the placeholders in the UPDATE text, not the parameter order of
                // this method: state 1, bytesDownloaded 2, updatedAt 3, assetId 4.
                _stmt.bindString(1, state);
                _stmt.bindLong(2, bytesDownloaded);
                _stmt.bindLong(3, updatedAt);
                _stmt.bindString(4, assetId);
                try {
                    // The transaction opens after binding, and the outer finally releases the
                    // statement even if beginTransaction or the update throws.
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfUpdateProgress.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object markFailed(final String assetId, final String errorMessage, final long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement _stmt = __preparedStmtOfMarkFailed.acquire();
                // The Android SQLite statement rejects null in bindString, so errorMessage must
                // not be null here even though the column itself allows NULL.
                _stmt.bindString(1, errorMessage);
                _stmt.bindLong(2, updatedAt);
                _stmt.bindString(3, assetId);
                try {
                    // Same order of steps as updateProgress: acquire, bind, then a transaction
                    // around the single statement, then release.
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfMarkFailed.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object markCompleted(final String assetId, final long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement _stmt = __preparedStmtOfMarkCompleted.acquire();
                // Position 1 is updatedAt and position 2 the assetId, matching the order of the
                // placeholders in the query.
                _stmt.bindLong(1, updatedAt);
                _stmt.bindString(2, assetId);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfMarkCompleted.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object pauseAll(final long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement _stmt = __preparedStmtOfPauseAll.acquire();
                // The only placeholder is updatedAt, because the WHERE clause uses a fixed state
                // rather than a bound one.
                _stmt.bindLong(1, updatedAt);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfPauseAll.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object remove(final String assetId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
                // The row is removed outright, unlike cleanCompleted, which checks both state and
                // updatedAt.
                _stmt.bindString(1, assetId);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfRemove.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object resumeAll(final long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement _stmt = __preparedStmtOfResumeAll.acquire();
                _stmt.bindLong(1, updatedAt);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfResumeAll.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object cleanCompleted(final long before, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement _stmt = __preparedStmtOfCleanCompleted.acquire();
                // The only placeholder is the cutoff, because the COMPLETED filter is fixed in the
                // SQL.
                _stmt.bindLong(1, before);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfCleanCompleted.release(_stmt);
                }
            }
        }, continuation);
    }
}
