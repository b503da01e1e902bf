/*
 * Stores and reads per-asset cache records in the cache_metadata table through Room, mapping each
 * CacheMetadataEntity to fifteen columns and back. The class implements CacheMetadataDao as
 * suspend-style methods that hand a Callable and the caller's Continuation to
 * CoroutinesRoom.execute. Reads run outside a transaction with a fresh CancellationSignal; every
 * write opens its own transaction and commits only when the statement finishes. One RoomDatabase
 * instance, plus the adapters and shared statements built from it in the constructor, is used by
 * all methods. Pinned rows are skipped by the orphan and eviction queries, so pinning shields a
 * row from those clean-up paths.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds no mutable state of its own beyond the statement objects made once in the constructor, so
 * one instance can serve every call for the life of the database.
 */
public final class CacheMetadataDao_Impl implements CacheMetadataDao {

    /**
     * Database every query and transaction in this class runs against; the adapters and shared
     * statements below are bound to it as well.
     */
    private final RoomDatabase __db;

    /**
     * Runs the single-row DELETE keyed by assetId; only the entity's assetId is read when binding,
     * so the other fields of the passed entity do not affect which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<CacheMetadataEntity> __deletionAdapterOfCacheMetadataEntity;

    /**
     * Reusable compiled UPDATE that bumps the access counter; a caller acquires it, binds,
     * executes and must release it so the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfRecordAccess;

    private final SharedSQLiteStatement __preparedStmtOfSetPinned;

    private final SharedSQLiteStatement __preparedStmtOfUpdateIntegrity;

    /**
     * Pairs an INSERT adapter with an UPDATE adapter so upsert can insert a new row or, when the
     * insert conflicts on an existing row, update that row instead.
     */
    private final EntityUpsertionAdapter<CacheMetadataEntity> __upsertionAdapterOfCacheMetadataEntity;

    /**
     * Builds every statement and adapter up front from the given database; the SQL text is
     * compiled later, when a statement is first used.
     */
    public CacheMetadataDao_Impl(RoomDatabase database) {
        this.__db = database;
        // The first adapter is the INSERT half of the upsert; its bind order must match the column
        // list in its query, position for position.
        this.__upsertionAdapterOfCacheMetadataEntity = new EntityUpsertionAdapter<>(new EntityInsertionAdapter<CacheMetadataEntity>(database) {
            @Override
            public String createQuery() {
                // Fifteen placeholders, one per column; adding a column to the entity means adding
                // it here, in the UPDATE below and in every constructor call that reads rows back.
                return "INSERT INTO `cache_metadata` (`assetId`,`localPath`,`checksum`,`fileSize`,`mimeType`,`version`,`accessCount`,`lastAccessedAt`,`downloadedAt`,`expiresAt`,`pinned`,`campaignId`,`integrityVerifiedAt`,`corruptionDetected`,`retentionPolicy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CacheMetadataEntity entity) {
                // assetId and localPath are bound with bindString and no null check, so the entity
                // is expected to always carry non-null values for them.
                statement.bindString(1, entity.getAssetId());
                statement.bindString(2, entity.getLocalPath());
                // Nullable text columns take bindNull when the getter returns null; a null passed
                // to bindString would be rejected by the statement.
                if (entity.getChecksum() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getChecksum());
                }
                // fileSize, version, accessCount and both timestamps are bound as plain longs, so
                // they are never stored as NULL from this adapter.
                statement.bindLong(4, entity.getFileSize());
                if (entity.getMimeType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMimeType());
                }
                statement.bindLong(6, entity.getVersion());
                statement.bindLong(7, entity.getAccessCount());
                statement.bindLong(8, entity.getLastAccessedAt());
                statement.bindLong(9, entity.getDownloadedAt());
                // expiresAt is a boxed Long: null is stored as SQL NULL, which getExpired later
                // excludes with its IS NOT NULL test.
                if (entity.getExpiresAt() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getExpiresAt().longValue());
                }
                // Booleans are stored as integers, 1 for true and 0 for false; the read paths turn
                // them back with a != 0 test and the queries compare against 0 or 1.
                statement.bindLong(11, entity.getPinned() ? 1L : 0L);
                if (entity.getCampaignId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getCampaignId());
                }
                if (entity.getIntegrityVerifiedAt() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getIntegrityVerifiedAt().longValue());
                }
                statement.bindLong(14, entity.getCorruptionDetected() ? 1L : 0L);
                // retentionPolicy is bound without a null check; getEvictable matches this column
                // against the text LRU.
                statement.bindString(15, entity.getRetentionPolicy());
            }
        }, new EntityDeletionOrUpdateAdapter<CacheMetadataEntity>(database) {
            // The second adapter is the UPDATE half of the upsert, used when an INSERT for the
            // same row conflicts.
            @Override
            public String createQuery() {
                // Sets every column, assetId included, and selects the row by the same assetId;
                // positions 1 to 15 are the new values and position 16 is the key.
                return "UPDATE `cache_metadata` SET `assetId` = ?,`localPath` = ?,`checksum` = ?,`fileSize` = ?,`mimeType` = ?,`version` = ?,`accessCount` = ?,`lastAccessedAt` = ?,`downloadedAt` = ?,`expiresAt` = ?,`pinned` = ?,`campaignId` = ?,`integrityVerifiedAt` = ?,`corruptionDetected` = ?,`retentionPolicy` = ? WHERE `assetId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CacheMetadataEntity entity) {
                // Bindings 1 to 15 repeat the insert adapter's order exactly, so both halves write
                // the same column values for a given entity.
                statement.bindString(1, entity.getAssetId());
                statement.bindString(2, entity.getLocalPath());
                if (entity.getChecksum() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getChecksum());
                }
                statement.bindLong(4, entity.getFileSize());
                if (entity.getMimeType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMimeType());
                }
                statement.bindLong(6, entity.getVersion());
                statement.bindLong(7, entity.getAccessCount());
                statement.bindLong(8, entity.getLastAccessedAt());
                statement.bindLong(9, entity.getDownloadedAt());
                if (entity.getExpiresAt() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getExpiresAt().longValue());
                }
                statement.bindLong(11, entity.getPinned() ? 1L : 0L);
                if (entity.getCampaignId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getCampaignId());
                }
                if (entity.getIntegrityVerifiedAt() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getIntegrityVerifiedAt().longValue());
                }
                statement.bindLong(14, entity.getCorruptionDetected() ? 1L : 0L);
                statement.bindString(15, entity.getRetentionPolicy());
                // The key for the WHERE clause is the entity's own assetId, so the update can only
                // touch the row for that asset and never move a row to another id.
                statement.bindString(16, entity.getAssetId());
            }
        });
        // Used by delete; when no row has the given assetId the statement simply changes nothing.
        this.__deletionAdapterOfCacheMetadataEntity = new EntityDeletionOrUpdateAdapter<CacheMetadataEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `cache_metadata` WHERE `assetId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CacheMetadataEntity entity) {
                statement.bindString(1, entity.getAssetId());
            }
        };
        // Shared statements lock one compiled statement per query and hand it out on acquire;
        // release must follow in a finally block or later callers cannot reuse it.
        this.__preparedStmtOfRecordAccess = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The counter is incremented inside SQL, so two calls in a row both count even
                // though neither reads the old value first, for example accessCount 4 becomes 6
                // after two calls.
                return "UPDATE cache_metadata SET accessCount = accessCount + 1, lastAccessedAt = ? WHERE assetId = ?";
            }
        };
        this.__preparedStmtOfUpdateIntegrity = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // One statement sets the corruption flag and the verification time together, so a
                // row never shows a new time with an old flag.
                return "UPDATE cache_metadata SET corruptionDetected = ?, integrityVerifiedAt = ? WHERE assetId = ?";
            }
        };
        this.__preparedStmtOfSetPinned = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Bound with 1 or 0 by setPinned; rows with 0 are the ones the orphan and eviction
                // queries may return.
                return "UPDATE cache_metadata SET pinned = ? WHERE assetId = ?";
            }
        };
    }

    /**
     * An empty list tells Room that no type converters are needed, since every field maps to a
     * plain text or integer column.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Resolves to the row count; runs as a read, outside any transaction.
     */
    @Override
    public Object count(Continuation<? super Integer> continuation) {
        // Room keeps a pool of query objects; acquire takes one sized for zero arguments and
        // release in the finally block hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM cache_metadata", 0);
        // The false flag marks a read so Room does not wrap it in a transaction, and the
        // CancellationSignal lets the query stop if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<Integer>() {
            @Override
            public Integer call() {
                Integer result;
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    // COUNT(*) always yields one row, so the 0 fallback only applies if the cursor
                    // comes back empty for some other reason.
                    if (cursor.moveToFirst()) {
                        result = Integer.valueOf(cursor.getInt(0));
                    } else {
                        result = 0;
                    }
                    return result;
                } finally {
                    // The cursor is closed and the pooled query released even when reading throws,
                    // so neither leaks on failure.
                    cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Removes the row whose assetId matches the entity; the other fields of the entity are
     * ignored.
     */
    @Override
    public Object delete(final CacheMetadataEntity cacheMetadataEntity, Continuation<? super Unit> continuation) {
        // The true flag marks a write; Room then runs the callable on its transaction dispatcher
        // instead of the plain query one.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The delete runs in its own transaction, and setTransactionSuccessful must come
                // before endTransaction or the change is rolled back.
                CacheMetadataDao_Impl.this.__db.beginTransaction();
                try {
                    CacheMetadataDao_Impl.this.__deletionAdapterOfCacheMetadataEntity.handle(cacheMetadataEntity);
                    CacheMetadataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction in finally commits when the success flag was set and rolls
                    // back otherwise, for example when handle throws.
                    CacheMetadataDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes every unpinned row whose assetId is not in activeIds and does the same filtering as
     * getOrphans, but removes the rows instead of returning them.
     */
    @Override
    public Object deleteOrphans(final List<String> activeIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The SQL is built per call because the number of placeholders depends on the list
                // size, so it cannot use a shared statement.
                StringBuilder builder = StringUtil.newStringBuilder().append("DELETE FROM cache_metadata WHERE assetId NOT IN (");
                // Writes one question mark per id, separated by commas; for three ids the text
                // becomes NOT IN (?,?,?).
                StringUtil.appendPlaceholders(builder, activeIds.size());
                // The pinned = 0 test keeps pinned rows even when their id is missing from
                // activeIds.
                builder.append(") AND pinned = 0");
                // Compiling happens inside the callable, on the database dispatcher, after the
                // placeholder count is fixed.
                SupportSQLiteStatement statement = CacheMetadataDao_Impl.this.__db.compileStatement(builder.toString());
                // SQLite parameters are numbered from 1, so binding starts at 1 and the i-th id of
                // the list fills the i-th placeholder.
                int index = 1;
                for (String id : activeIds) {
                    statement.bindString(index, id);
                    index++;
                }
                // Only the execution is wrapped in the transaction; compiling and binding above do
                // not change data.
                CacheMetadataDao_Impl.this.__db.beginTransaction();
                try {
                    // With an empty activeIds list the clause becomes NOT IN (), which SQLite
                    // treats as true for every row, so every unpinned row is deleted.
                    statement.executeUpdateDelete();
                    CacheMetadataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CacheMetadataDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Resolves to the row for assetId, or to null when no such row exists.
     */
    @Override
    public Object get(String assetId, Continuation<? super CacheMetadataEntity> continuation) {
        // The query is acquired and bound on the caller's thread, before the callable runs, with
        // room for one argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cache_metadata WHERE assetId = ?", 1);
        _statement.bindString(1, assetId);
        // Reads run outside a transaction; the signal lets a cancelled coroutine stop the query.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<CacheMetadataEntity>() {
            @Override
            public CacheMetadataEntity call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    // Columns are found by name, so the order of columns in SELECT * does not
                    // matter; a missing column makes getColumnIndexOrThrow throw instead of
                    // reading the wrong data.
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    // Stays null when the cursor has no row, which is how a missing asset reaches
                    // the caller.
                    CacheMetadataEntity entity = null;
                    // assetId is matched with equality, so at most the first matching row is read;
                    // any further rows would be ignored.
                    if (cursor.moveToFirst()) {
                        // Argument order must match the entity constructor; nullable columns are
                        // checked with isNull so SQL NULL becomes Java null, and pinned and
                        // corruptionDetected become true for any non-zero value.
                        entity = new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex));
                    }
                    return entity;
                } finally {
                    cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Lists every row, least recently accessed first.
     */
    @Override
    public Object getAllByLru(Continuation<? super List<CacheMetadataEntity>> continuation) {
        // ASC on lastAccessedAt puts the smallest timestamp first, for example rows accessed at
        // 100, 300 and 200 come back as 100, 200, 300.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cache_metadata ORDER BY lastAccessedAt ASC", 0);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CacheMetadataEntity>>() {
            @Override
            public List<CacheMetadataEntity> call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    // The list is sized to the cursor's row count up front, so adding rows does
                    // not grow the backing array.
                    ArrayList<CacheMetadataEntity> arrayList = new ArrayList<>(cursor.getCount());
                    // moveToNext starts before the first row, so every row, including the first,
                    // is read once; an empty result gives an empty list, never null.
                    while (cursor.moveToNext()) {
                        arrayList.add(new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex)));
                    }
                    // On success the cursor and pooled query are released before returning; the
                    // catch block below does the same on failure and rethrows.
                    cursor.close();
                    _statement.release();
                    return arrayList;
                } catch (Throwable throwable) {
                    // Cleanup on the failure path mirrors the success path, so any exception, from
                    // column lookup or from reading, still frees both resources.
                    cursor.close();
                    _statement.release();
                    throw throwable;
                }
            }
        }, continuation);
    }

    /**
     * Lists all rows whose campaignId equals the given id, in no set order.
     */
    @Override
    public Object getByCampaign(String campaignId, Continuation<? super List<CacheMetadataEntity>> continuation) {
        // Equality never matches SQL NULL, so rows without a campaignId are never returned here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cache_metadata WHERE campaignId = ?", 1);
        // The id is bound with bindString, so a null id would be rejected by the query object
        // before the callable runs.
        _statement.bindString(1, campaignId);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CacheMetadataEntity>>() {
            @Override
            public List<CacheMetadataEntity> call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    ArrayList<CacheMetadataEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex)));
                    }
                    cursor.close();
                    _statement.release();
                    return arrayList;
                } catch (Throwable throwable) {
                    cursor.close();
                    _statement.release();
                    throw throwable;
                }
            }
        }, continuation);
    }

    /**
     * Lists rows flagged by updateIntegrity with corrupted set to true.
     */
    @Override
    public Object getCorrupted(Continuation<? super List<CacheMetadataEntity>> continuation) {
        // Matches the stored integer 1, which is what the adapters and updateIntegrity write for
        // true.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cache_metadata WHERE corruptionDetected = 1", 0);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CacheMetadataEntity>>() {
            @Override
            public List<CacheMetadataEntity> call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    ArrayList<CacheMetadataEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex)));
                    }
                    cursor.close();
                    _statement.release();
                    return arrayList;
                } catch (Throwable throwable) {
                    cursor.close();
                    _statement.release();
                    throw throwable;
                }
            }
        }, continuation);
    }

    /**
     * Lists eviction candidates: unpinned rows whose retention policy is LRU, oldest access first,
     * so callers can delete from the front until enough space is freed.
     */
    @Override
    public Object getEvictable(Continuation<? super List<CacheMetadataEntity>> continuation) {
        // Rows with any other retentionPolicy text, or with pinned = 1, are left out however stale
        // they are.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cache_metadata WHERE pinned = 0 AND retentionPolicy = 'LRU' ORDER BY lastAccessedAt ASC", 0);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CacheMetadataEntity>>() {
            @Override
            public List<CacheMetadataEntity> call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    ArrayList<CacheMetadataEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex)));
                    }
                    cursor.close();
                    _statement.release();
                    return arrayList;
                } catch (Throwable throwable) {
                    cursor.close();
                    _statement.release();
                    throw throwable;
                }
            }
        }, continuation);
    }

    /**
     * Lists rows whose expiry time has passed as of now.
     */
    @Override
    public Object getExpired(final long now, Continuation<? super List<CacheMetadataEntity>> continuation) {
        // The comparison is strict: with now = 1000, a row expiring at 999 is returned but one
        // expiring at 1000 is not; rows with NULL expiresAt never expire.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cache_metadata WHERE expiresAt IS NOT NULL AND expiresAt < ?", 1);
        // now must use the same time unit as the stored expiresAt values, since the two are
        // compared directly.
        _statement.bindLong(1, now);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CacheMetadataEntity>>() {
            @Override
            public List<CacheMetadataEntity> call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    ArrayList<CacheMetadataEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex)));
                    }
                    cursor.close();
                    _statement.release();
                    return arrayList;
                } catch (Throwable throwable) {
                    cursor.close();
                    _statement.release();
                    throw throwable;
                }
            }
        }, continuation);
    }

    /**
     * Returns the rows deleteOrphans would remove for the same list, letting callers act on them,
     * for example deleting files, before the rows go.
     */
    @Override
    public Object getOrphans(List<String> list, Continuation<? super List<CacheMetadataEntity>> continuation) {
        // The text is built per call because the placeholder count depends on the list size.
        StringBuilder builder = StringUtil.newStringBuilder().append("SELECT * FROM cache_metadata WHERE assetId NOT IN (");
        // The size serves both as the placeholder count and as the argument count of the pooled
        // query, so the two always agree.
        int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(") AND pinned = 0");
        // Acquiring with size slots reserves room for exactly the ids bound below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(builder.toString(), size);
        // Binding numbers start at 1; the ids fill the placeholders in list order.
        int index = 1;
        for (String id : list) {
            _statement.bindString(index, id);
            index++;
        }
        // An empty list yields NOT IN (), which SQLite treats as true, so every unpinned row is
        // returned.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CacheMetadataEntity>>() {
            @Override
            public List<CacheMetadataEntity> call() {
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "assetId");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int checksumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checksum");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
                    int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
                    int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                    int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
                    int lastAccessedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessedAt");
                    int downloadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedAt");
                    int expiresAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
                    int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                    int campaignIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "campaignId");
                    int integrityVerifiedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "integrityVerifiedAt");
                    int corruptionDetectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "corruptionDetected");
                    int retentionPolicyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retentionPolicy");
                    ArrayList<CacheMetadataEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CacheMetadataEntity(cursor.getString(assetIdIndex), cursor.getString(localPathIndex), cursor.isNull(checksumIndex) ? null : cursor.getString(checksumIndex), cursor.getLong(fileSizeIndex), cursor.isNull(mimeTypeIndex) ? null : cursor.getString(mimeTypeIndex), cursor.getInt(versionIndex), cursor.getInt(accessCountIndex), cursor.getLong(lastAccessedAtIndex), cursor.getLong(downloadedAtIndex), cursor.isNull(expiresAtIndex) ? null : Long.valueOf(cursor.getLong(expiresAtIndex)), cursor.getInt(pinnedIndex) != 0, cursor.isNull(campaignIdIndex) ? null : cursor.getString(campaignIdIndex), cursor.isNull(integrityVerifiedAtIndex) ? null : Long.valueOf(cursor.getLong(integrityVerifiedAtIndex)), cursor.getInt(corruptionDetectedIndex) != 0, cursor.getString(retentionPolicyIndex)));
                    }
                    cursor.close();
                    _statement.release();
                    return arrayList;
                } catch (Throwable throwable) {
                    cursor.close();
                    _statement.release();
                    throw throwable;
                }
            }
        }, continuation);
    }

    /**
     * Resolves to the total of fileSize across all rows, or null when the table is empty.
     */
    @Override
    public Object getTotalSize(Continuation<? super Long> continuation) {
        // SUM adds every row, pinned or not, so the result reflects all cached data.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(fileSize) FROM cache_metadata", 0);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<Long>() {
            @Override
            public Long call() {
                Long result;
                Cursor cursor = DBUtil.query(CacheMetadataDao_Impl.this.__db, _statement, false, null);
                try {
                    // SUM over an empty table yields NULL
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        // Read as a long, so totals beyond the int range are kept.
                        result = Long.valueOf(cursor.getLong(0));
                    } else {
                        // Callers get null rather than 0 for an empty cache and must handle that
                        // case.
                        result = null;
                    }
                    return result;
                } finally {
                    cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Marks one asset as used at time now: bumps its counter and sets lastAccessedAt, which moves
     * it toward the end of the LRU orderings.
     */
    @Override
    public Object recordAccess(final String assetId, final long now, Continuation<? super Unit> continuation) {
        // A write, so Room runs it on the transaction dispatcher.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Takes the shared compiled statement; its parameters are rebound on every call,
                // so values from an earlier call never carry over.
                SupportSQLiteStatement statement = CacheMetadataDao_Impl.this.__preparedStmtOfRecordAccess.acquire();
                // Position 1 is the new timestamp and position 2 the key, matching the order of
                // the question marks in the SQL.
                statement.bindLong(1, now);
                statement.bindString(2, assetId);
                // The outer try exists only to release the shared statement; the inner try handles
                // the transaction.
                try {
                    CacheMetadataDao_Impl.this.__db.beginTransaction();
                    try {
                        // When assetId has no row, the update touches nothing and no error is
                        // raised.
                        statement.executeUpdateDelete();
                        CacheMetadataDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CacheMetadataDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    // Released after the transaction ends, whether it committed or rolled back, so
                    // the next call can reuse the statement.
                    CacheMetadataDao_Impl.this.__preparedStmtOfRecordAccess.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Sets or clears the pinned flag for one asset, which decides whether orphan and eviction
     * queries may pick it.
     */
    @Override
    public Object setPinned(final String assetId, final boolean pinned, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquire and release follow the same pattern as recordAccess; the release in the
                // outer finally must not be skipped.
                SupportSQLiteStatement statement = CacheMetadataDao_Impl.this.__preparedStmtOfSetPinned.acquire();
                // true is stored as 1 and false as 0, the values the pinned = 0 filters elsewhere
                // test against.
                statement.bindLong(1, pinned ? 1L : 0L);
                statement.bindString(2, assetId);
                try {
                    CacheMetadataDao_Impl.this.__db.beginTransaction();
                    try {
                        // A missing assetId changes no row and raises no error, so pinning an
                        // unknown asset is silently ignored.
                        statement.executeUpdateDelete();
                        CacheMetadataDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CacheMetadataDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    CacheMetadataDao_Impl.this.__preparedStmtOfSetPinned.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Records the outcome of an integrity check: the corruption flag and the check time are
     * written in one statement.
     */
    @Override
    public Object updateIntegrity(final String assetId, final boolean corrupted, final long now, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Uses the shared integrity statement; three parameters are rebound on each call.
                SupportSQLiteStatement statement = CacheMetadataDao_Impl.this.__preparedStmtOfUpdateIntegrity.acquire();
                // A corrupted result stores 1, which makes the row appear in getCorrupted; a clean
                // result stores 0 and takes it out again.
                statement.bindLong(1, corrupted ? 1L : 0L);
                // The check time is written whatever the outcome, so integrityVerifiedAt shows
                // when the last check ran, not when the file was last found clean.
                statement.bindLong(2, now);
                statement.bindString(3, assetId);
                try {
                    CacheMetadataDao_Impl.this.__db.beginTransaction();
                    try {
                        // As with the other keyed updates, an unknown assetId updates no row.
                        statement.executeUpdateDelete();
                        CacheMetadataDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CacheMetadataDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    CacheMetadataDao_Impl.this.__preparedStmtOfUpdateIntegrity.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Writes the whole entity, creating the row or replacing every column of an existing one with
     * the same assetId.
     */
    @Override
    public Object upsert(final CacheMetadataEntity cacheMetadataEntity, Continuation<? super Unit> continuation) {
        // A write, so it runs on Room's transaction dispatcher with the true flag.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The insert attempt and any fallback update share this one transaction, so the
                // row is never left half written.
                CacheMetadataDao_Impl.this.__db.beginTransaction();
                try {
                    // insert, or update the row when it already exists
                    CacheMetadataDao_Impl.this.__upsertionAdapterOfCacheMetadataEntity.upsert(cacheMetadataEntity);
                    // Reached only when the upsert did not throw; an exception skips it and the
                    // finally block rolls back.
                    CacheMetadataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Ends the transaction on both paths; without this call the database would
                    // stay locked in an open transaction.
                    CacheMetadataDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
