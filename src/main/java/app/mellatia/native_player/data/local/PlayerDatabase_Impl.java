package app.mellatia.native_player.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import db.DbOpenHelper;
import scheduling.DatabaseCallback;
import app.scheduling.EventLogger;

import b5.f_2;

import i1.a;

import i1.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import migration.SchemaMigration;

import db.sqlite.SqliteDatabase;
import db.sqlite.SqliteOpenConfig;
import sqlite.SqliteOpenHelper;

/**
 * Room implementation of PlayerDatabase. It defines the eleven tables, checks them on every open,
 * and hands out one lazily built DAO per table.
 */
public final class PlayerDatabase_Impl extends PlayerDatabase {
    /**
     * These fields are volatile so that a DAO published under the lock is seen fully built by
     * threads that read it without locking.
     */
    private volatile AssetDao _assetDao;
    private volatile CacheMetadataDao _cacheMetadataDao;
    private volatile DownloadQueueDao _downloadQueueDao;
    private volatile ManifestDao _manifestDao;
    private volatile OtaStateDao _otaStateDao;
    private volatile PendingLogDao _pendingLogDao;
    private volatile PendingPopDao _pendingPopDao;
    private volatile PendingScreenshotDao _pendingScreenshotDao;
    private volatile PlaybackStateDao _playbackStateDao;
    private volatile ScreenConfigDao _screenConfigDao;
    private volatile StagedManifestDao _stagedManifestDao;

    @Override
    public SqliteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Room compares the version given to the delegate with the version stored in the database
        // file. A higher number here makes Room run migrations, or the destructive path, before
        // onOpen.
        return databaseConfiguration.sqliteOpenHelperFactory.create(new SqliteOpenConfig(databaseConfiguration.context, databaseConfiguration.name, new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SqliteDatabase sqliteDatabase) {
                // IF NOT EXISTS makes a repeated call harmless. Column names, types and NOT NULL
                // flags here must match the expectations in onValidateSchema, or every open after
                // creation fails validation.
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `cached_manifest` (`id` TEXT NOT NULL, `json` TEXT NOT NULL, `version` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `cached_assets` (`assetId` TEXT NOT NULL, `url` TEXT NOT NULL, `localPath` TEXT NOT NULL, `checksum` TEXT, `fileSize` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `verified` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
                // AUTOINCREMENT on the three pending tables means an id is never handed out twice,
                // even after rows are deleted.
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `pending_pop` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `pending_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `screen_config` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `staged_manifest` (`id` TEXT NOT NULL, `json` TEXT NOT NULL, `version` TEXT NOT NULL, `state` TEXT NOT NULL, `progress` REAL NOT NULL, `verifiedAssets` TEXT NOT NULL, `failedAssets` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `ota_state` (`id` TEXT NOT NULL, `currentVersion` TEXT NOT NULL, `previousVersion` TEXT, `pendingApkPath` TEXT, `pendingChecksum` TEXT, `rollbackApkPath` TEXT, `lastCheckAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `playback_state` (`id` TEXT NOT NULL, `playlistId` TEXT, `currentIndex` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `pending_screenshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filePath` TEXT NOT NULL, `thumbPath` TEXT, `metaJson` TEXT, `capturedAt` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL)");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `download_queue` (`assetId` TEXT NOT NULL, `url` TEXT NOT NULL, `expectedChecksum` TEXT, `expectedSize` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `state` TEXT NOT NULL, `bytesDownloaded` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `maxRetries` INTEGER NOT NULL, `tempFilePath` TEXT, `mimeType` TEXT, `campaignId` TEXT, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `scheduledAt` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS `cache_metadata` (`assetId` TEXT NOT NULL, `localPath` TEXT NOT NULL, `checksum` TEXT, `fileSize` INTEGER NOT NULL, `mimeType` TEXT, `version` INTEGER NOT NULL, `accessCount` INTEGER NOT NULL, `lastAccessedAt` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `expiresAt` INTEGER, `pinned` INTEGER NOT NULL, `campaignId` TEXT, `integrityVerifiedAt` INTEGER, `corruptionDetected` INTEGER NOT NULL, `retentionPolicy` TEXT NOT NULL, PRIMARY KEY(`assetId`))");
                // room_master_table holds a single row, and INSERT OR REPLACE overwrites it
                // instead of adding a second one.
                sqliteDatabase.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash must equal the first hash passed to RoomOpenHelper below. If
                // the stored value differs on a later open, Room treats the file as a different
                // schema. Any change to a table here needs a new hash in both places and a higher
                // version.
                sqliteDatabase.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ed567f7893b878e0198fa004fc1f1e7')");
            }

            @Override
            public void dropAllTables(SqliteDatabase sqliteDatabase) {
                // This drops the same eleven tables that createAllTables makes. room_master_table
                // stays and is rewritten when the tables are created again.
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `cached_manifest`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `cached_assets`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `pending_pop`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `pending_logs`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `screen_config`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `staged_manifest`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `ota_state`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `playback_state`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `pending_screenshots`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `download_queue`");
                sqliteDatabase.execSql("DROP TABLE IF EXISTS `cache_metadata`");
                List list = PlayerDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Objects.requireNonNull((DatabaseCallback) it.next());
                    }
                }
            }

            @Override
            public void onCreate(SqliteDatabase sqliteDatabase) {
                List list = PlayerDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        DatabaseCallback databaseCallback = (DatabaseCallback) it.next();
                        Objects.requireNonNull(databaseCallback);
                        f_2.e(sqliteDatabase, "db");
                    }
                }
            }

            @Override
            public void onOpen(SqliteDatabase sqliteDatabase) {
                // mDatabase is set before the invalidation tracker and the callbacks run, so both
                // see the open connection.
                PlayerDatabase_Impl.this.mDatabase = sqliteDatabase;
                PlayerDatabase_Impl.this.internalInitInvalidationTracker(sqliteDatabase);
                List list = PlayerDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((DatabaseCallback) it.next()).onOpen(sqliteDatabase);
                    }
                }
            }

            @Override
            public void onPostMigrate(SqliteDatabase sqliteDatabase) {
            }

            @Override
            public void onPreMigrate(SqliteDatabase sqliteDatabase) {
                // This runs once, before any migration step touches the schema.
                EventLogger.prepareForMigration(sqliteDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SqliteDatabase sqliteDatabase) {
                // Each table's expected columns must stay in step with its CREATE statement in
                // createAllTables. Tables are checked in creation order, and the first mismatch
                // stops the check. It returns a message naming the table, its entity class and
                // both descriptions.
                HashMap map = new HashMap(4);
                map.put("id", new a(1, "id", "TEXT", null, true, 1));
                map.put("json", new a(0, "json", "TEXT", null, true, 1));
                map.put("version", new a(0, "version", "TEXT", null, true, 1));
                map.put("updatedAt", new a(0, "updatedAt", "INTEGER", null, true, 1));
                e_2 tableInfo = new e_2("cached_manifest", map, new HashSet(0), new HashSet(0));
                e_2 tableInfoA = e_2.a(sqliteDatabase, "cached_manifest");
                if (!tableInfo.equals(tableInfoA)) {
                    return new RoomOpenHelper.ValidationResult(false, "cached_manifest(app.mellatia.native_player.data.local.CachedManifestEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoA);
                }
                HashMap map2 = new HashMap(8);
                map2.put("assetId", new a(1, "assetId", "TEXT", null, true, 1));
                map2.put("url", new a(0, "url", "TEXT", null, true, 1));
                map2.put("localPath", new a(0, "localPath", "TEXT", null, true, 1));
                map2.put("checksum", new a(0, "checksum", "TEXT", null, false, 1));
                map2.put("fileSize", new a(0, "fileSize", "INTEGER", null, true, 1));
                map2.put("lastUsed", new a(0, "lastUsed", "INTEGER", null, true, 1));
                map2.put("downloadedAt", new a(0, "downloadedAt", "INTEGER", null, true, 1));
                map2.put("verified", new a(0, "verified", "INTEGER", null, true, 1));
                e_2 tableInfo2 = new e_2("cached_assets", map2, new HashSet(0), new HashSet(0));
                e_2 tableInfoA2 = e_2.a(sqliteDatabase, "cached_assets");
                if (!tableInfo2.equals(tableInfoA2)) {
                    return new RoomOpenHelper.ValidationResult(false, "cached_assets(app.mellatia.native_player.data.local.CachedAssetEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoA2);
                }
                HashMap map3 = new HashMap(3);
                map3.put("id", new a(1, "id", "INTEGER", null, true, 1));
                map3.put("json", new a(0, "json", "TEXT", null, true, 1));
                map3.put("createdAt", new a(0, "createdAt", "INTEGER", null, true, 1));
                e_2 tableInfo3 = new e_2("pending_pop", map3, new HashSet(0), new HashSet(0));
                e_2 tableInfoA3 = e_2.a(sqliteDatabase, "pending_pop");
                if (!tableInfo3.equals(tableInfoA3)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_pop(app.mellatia.native_player.data.local.PendingPopEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoA3);
                }
                HashMap map4 = new HashMap(3);
                map4.put("id", new a(1, "id", "INTEGER", null, true, 1));
                map4.put("json", new a(0, "json", "TEXT", null, true, 1));
                map4.put("createdAt", new a(0, "createdAt", "INTEGER", null, true, 1));
                e_2 tableInfo4 = new e_2("pending_logs", map4, new HashSet(0), new HashSet(0));
                e_2 tableInfoA4 = e_2.a(sqliteDatabase, "pending_logs");
                if (!tableInfo4.equals(tableInfoA4)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_logs(app.mellatia.native_player.data.local.PendingLogEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoA4);
                }
                HashMap map5 = new HashMap(2);
                map5.put("key", new a(1, "key", "TEXT", null, true, 1));
                map5.put("value", new a(0, "value", "TEXT", null, true, 1));
                e_2 tableInfo5 = new e_2("screen_config", map5, new HashSet(0), new HashSet(0));
                e_2 tableInfoA5 = e_2.a(sqliteDatabase, "screen_config");
                if (!tableInfo5.equals(tableInfoA5)) {
                    return new RoomOpenHelper.ValidationResult(false, "screen_config(app.mellatia.native_player.data.local.ScreenConfigEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoA5);
                }
                HashMap map6 = new HashMap(8);
                map6.put("id", new a(1, "id", "TEXT", null, true, 1));
                map6.put("json", new a(0, "json", "TEXT", null, true, 1));
                map6.put("version", new a(0, "version", "TEXT", null, true, 1));
                map6.put("state", new a(0, "state", "TEXT", null, true, 1));
                map6.put("progress", new a(0, "progress", "REAL", null, true, 1));
                map6.put("verifiedAssets", new a(0, "verifiedAssets", "TEXT", null, true, 1));
                map6.put("failedAssets", new a(0, "failedAssets", "TEXT", null, true, 1));
                map6.put("createdAt", new a(0, "createdAt", "INTEGER", null, true, 1));
                e_2 tableInfo6 = new e_2("staged_manifest", map6, new HashSet(0), new HashSet(0));
                e_2 tableInfoA6 = e_2.a(sqliteDatabase, "staged_manifest");
                if (!tableInfo6.equals(tableInfoA6)) {
                    return new RoomOpenHelper.ValidationResult(false, "staged_manifest(app.mellatia.native_player.data.local.StagedManifestEntity).\n Expected:\n" + tableInfo6 + "\n Found:\n" + tableInfoA6);
                }
                HashMap map7 = new HashMap(8);
                map7.put("id", new a(1, "id", "TEXT", null, true, 1));
                map7.put("currentVersion", new a(0, "currentVersion", "TEXT", null, true, 1));
                map7.put("previousVersion", new a(0, "previousVersion", "TEXT", null, false, 1));
                map7.put("pendingApkPath", new a(0, "pendingApkPath", "TEXT", null, false, 1));
                map7.put("pendingChecksum", new a(0, "pendingChecksum", "TEXT", null, false, 1));
                map7.put("rollbackApkPath", new a(0, "rollbackApkPath", "TEXT", null, false, 1));
                map7.put("lastCheckAt", new a(0, "lastCheckAt", "INTEGER", null, true, 1));
                map7.put("updatedAt", new a(0, "updatedAt", "INTEGER", null, true, 1));
                e_2 tableInfo7 = new e_2("ota_state", map7, new HashSet(0), new HashSet(0));
                e_2 tableInfoA7 = e_2.a(sqliteDatabase, "ota_state");
                if (!tableInfo7.equals(tableInfoA7)) {
                    return new RoomOpenHelper.ValidationResult(false, "ota_state(app.mellatia.native_player.data.local.OtaStateEntity).\n Expected:\n" + tableInfo7 + "\n Found:\n" + tableInfoA7);
                }
                HashMap map8 = new HashMap(5);
                map8.put("id", new a(1, "id", "TEXT", null, true, 1));
                map8.put("playlistId", new a(0, "playlistId", "TEXT", null, false, 1));
                map8.put("currentIndex", new a(0, "currentIndex", "INTEGER", null, true, 1));
                map8.put("positionMs", new a(0, "positionMs", "INTEGER", null, true, 1));
                map8.put("updatedAt", new a(0, "updatedAt", "INTEGER", null, true, 1));
                e_2 tableInfo8 = new e_2("playback_state", map8, new HashSet(0), new HashSet(0));
                e_2 tableInfoA8 = e_2.a(sqliteDatabase, "playback_state");
                if (!tableInfo8.equals(tableInfoA8)) {
                    return new RoomOpenHelper.ValidationResult(false, "playback_state(app.mellatia.native_player.data.local.PlaybackStateEntity).\n Expected:\n" + tableInfo8 + "\n Found:\n" + tableInfoA8);
                }
                HashMap map9 = new HashMap(6);
                map9.put("id", new a(1, "id", "INTEGER", null, true, 1));
                map9.put("filePath", new a(0, "filePath", "TEXT", null, true, 1));
                map9.put("thumbPath", new a(0, "thumbPath", "TEXT", null, false, 1));
                map9.put("metaJson", new a(0, "metaJson", "TEXT", null, false, 1));
                map9.put("capturedAt", new a(0, "capturedAt", "INTEGER", null, true, 1));
                map9.put("uploaded", new a(0, "uploaded", "INTEGER", null, true, 1));
                e_2 tableInfo9 = new e_2("pending_screenshots", map9, new HashSet(0), new HashSet(0));
                e_2 tableInfoA9 = e_2.a(sqliteDatabase, "pending_screenshots");
                if (!tableInfo9.equals(tableInfoA9)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_screenshots(app.mellatia.native_player.data.local.PendingScreenshotEntity).\n Expected:\n" + tableInfo9 + "\n Found:\n" + tableInfoA9);
                }
                HashMap map10 = new HashMap(17);
                map10.put("assetId", new a(1, "assetId", "TEXT", null, true, 1));
                map10.put("url", new a(0, "url", "TEXT", null, true, 1));
                map10.put("expectedChecksum", new a(0, "expectedChecksum", "TEXT", null, false, 1));
                map10.put("expectedSize", new a(0, "expectedSize", "INTEGER", null, true, 1));
                map10.put("priority", new a(0, "priority", "INTEGER", null, true, 1));
                map10.put("state", new a(0, "state", "TEXT", null, true, 1));
                map10.put("bytesDownloaded", new a(0, "bytesDownloaded", "INTEGER", null, true, 1));
                map10.put("totalBytes", new a(0, "totalBytes", "INTEGER", null, true, 1));
                map10.put("retryCount", new a(0, "retryCount", "INTEGER", null, true, 1));
                map10.put("maxRetries", new a(0, "maxRetries", "INTEGER", null, true, 1));
                map10.put("tempFilePath", new a(0, "tempFilePath", "TEXT", null, false, 1));
                map10.put("mimeType", new a(0, "mimeType", "TEXT", null, false, 1));
                map10.put("campaignId", new a(0, "campaignId", "TEXT", null, false, 1));
                map10.put("errorMessage", new a(0, "errorMessage", "TEXT", null, false, 1));
                map10.put("createdAt", new a(0, "createdAt", "INTEGER", null, true, 1));
                map10.put("updatedAt", new a(0, "updatedAt", "INTEGER", null, true, 1));
                map10.put("scheduledAt", new a(0, "scheduledAt", "INTEGER", null, true, 1));
                e_2 tableInfo10 = new e_2("download_queue", map10, new HashSet(0), new HashSet(0));
                e_2 tableInfoA10 = e_2.a(sqliteDatabase, "download_queue");
                if (!tableInfo10.equals(tableInfoA10)) {
                    return new RoomOpenHelper.ValidationResult(false, "download_queue(app.mellatia.native_player.data.local.DownloadQueueEntity).\n Expected:\n" + tableInfo10 + "\n Found:\n" + tableInfoA10);
                }
                HashMap map11 = new HashMap(15);
                map11.put("assetId", new a(1, "assetId", "TEXT", null, true, 1));
                map11.put("localPath", new a(0, "localPath", "TEXT", null, true, 1));
                map11.put("checksum", new a(0, "checksum", "TEXT", null, false, 1));
                map11.put("fileSize", new a(0, "fileSize", "INTEGER", null, true, 1));
                map11.put("mimeType", new a(0, "mimeType", "TEXT", null, false, 1));
                map11.put("version", new a(0, "version", "INTEGER", null, true, 1));
                map11.put("accessCount", new a(0, "accessCount", "INTEGER", null, true, 1));
                map11.put("lastAccessedAt", new a(0, "lastAccessedAt", "INTEGER", null, true, 1));
                map11.put("downloadedAt", new a(0, "downloadedAt", "INTEGER", null, true, 1));
                map11.put("expiresAt", new a(0, "expiresAt", "INTEGER", null, false, 1));
                map11.put("pinned", new a(0, "pinned", "INTEGER", null, true, 1));
                map11.put("campaignId", new a(0, "campaignId", "TEXT", null, false, 1));
                map11.put("integrityVerifiedAt", new a(0, "integrityVerifiedAt", "INTEGER", null, false, 1));
                map11.put("corruptionDetected", new a(0, "corruptionDetected", "INTEGER", null, true, 1));
                map11.put("retentionPolicy", new a(0, "retentionPolicy", "TEXT", null, true, 1));
                e_2 tableInfo11 = new e_2("cache_metadata", map11, new HashSet(0), new HashSet(0));
                e_2 tableInfoA11 = e_2.a(sqliteDatabase, "cache_metadata");
                // The last table is tested the other way round. Only when all eleven tables match
                // does validation succeed, with no message.
                if (tableInfo11.equals(tableInfoA11)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "cache_metadata(app.mellatia.native_player.data.local.CacheMetadataEntity).\n Expected:\n" + tableInfo11 + "\n Found:\n" + tableInfoA11);
            }
        }, "2ed567f7893b878e0198fa004fc1f1e7", "ddaa5376997e6ca747c4c2a10c443f11"), false, false));
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public AssetDao assetDao() {
        AssetDao assetDao;
        // This is double-checked lazy creation. The volatile read lets later calls skip the lock,
        // and the second null check inside the lock keeps two threads from each building a DAO.
        // One instance then serves this database for its lifetime.
        if (this._assetDao != null) {
            return this._assetDao;
        }
        synchronized (this) {
            try {
                if (this._assetDao == null) {
                    this._assetDao = new AssetDao_Impl(this);
                }
                assetDao = this._assetDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return assetDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public CacheMetadataDao cacheMetadataDao() {
        CacheMetadataDao cacheMetadataDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._cacheMetadataDao != null) {
            return this._cacheMetadataDao;
        }
        synchronized (this) {
            try {
                if (this._cacheMetadataDao == null) {
                    this._cacheMetadataDao = new CacheMetadataDao_Impl(this);
                }
                cacheMetadataDao = this._cacheMetadataDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return cacheMetadataDao;
    }

    @Override
    public void clearAllTables() {
        // Clearing does disk work, so it is rejected on the main thread before any transaction
        // starts.
        super.assertNotMainThread();
        // The writable connection is taken before the transaction begins, because the finally
        // block still needs it after endTransaction.
        SqliteDatabase sqliteDatabaseWritableDatabase = ((DbOpenHelper) super.getOpenHelper()).getWritableDatabase();
        try {
            // All eleven deletes share one transaction, so a failure part-way rolls every table
            // back rather than leaving some of them cleared.
            super.beginTransaction();
            // DELETE keeps the tables and the stored identity hash, so the next open needs no
            // recreation. AUTOINCREMENT counters in sqlite_sequence are not reset: if pending_pop
            // last issued id 57, the next insert still gets 58.
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `cached_manifest`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `cached_assets`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `pending_pop`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `pending_logs`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `screen_config`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `staged_manifest`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `ota_state`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `playback_state`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `pending_screenshots`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `download_queue`");
            sqliteDatabaseWritableDatabase.execSql("DELETE FROM `cache_metadata`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs only after endTransaction, so the deletes are committed before
            // the write-ahead log is copied into the main file. The cursor is closed at once
            // because only the side effect is wanted.
            sqliteDatabaseWritableDatabase.rawQuery("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If this call sits inside a caller's
            // outer transaction, the lock is still held after endTransaction. In that case the
            // VACUUM is skipped, and the file keeps its size until a later clear.
            if (!sqliteDatabaseWritableDatabase.isDbLockedByCurrentThread()) {
                sqliteDatabaseWritableDatabase.execSql("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views. Only tables listed here
        // raise change notifications to observers, so a new table must be added here as well as in
        // createAllTables.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "cached_manifest", "cached_assets", "pending_pop", "pending_logs", "screen_config", "staged_manifest", "ota_state", "playback_state", "pending_screenshots", "download_queue", "cache_metadata");
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public DownloadQueueDao downloadQueueDao() {
        DownloadQueueDao downloadQueueDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._downloadQueueDao != null) {
            return this._downloadQueueDao;
        }
        synchronized (this) {
            try {
                if (this._downloadQueueDao == null) {
                    this._downloadQueueDao = new DownloadQueueDao_Impl(this);
                }
                downloadQueueDao = this._downloadQueueDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return downloadQueueDao;
    }

    @Override
    public List<SchemaMigration> getAutoMigrations(Map<Class<Object>, Object> map) {
        // No automatic migrations are declared, so any step between versions must come from the
        // database configuration or the destructive path.
        return new ArrayList();
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        // This stays empty because there are no automatic migrations, so none needs a spec.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // The map is keyed by DAO interface. Each value is the list of converter classes that the
        // DAO's implementation declares, and Room checks it against the converters supplied when
        // the database is built.
        HashMap map = new HashMap();
        map.put(ManifestDao.class, ManifestDao_Impl.getRequiredConverters());
        map.put(StagedManifestDao.class, StagedManifestDao_Impl.getRequiredConverters());
        map.put(AssetDao.class, AssetDao_Impl.getRequiredConverters());
        map.put(PendingPopDao.class, PendingPopDao_Impl.getRequiredConverters());
        map.put(PendingLogDao.class, PendingLogDao_Impl.getRequiredConverters());
        map.put(ScreenConfigDao.class, ScreenConfigDao_Impl.getRequiredConverters());
        map.put(OtaStateDao.class, OtaStateDao_Impl.getRequiredConverters());
        map.put(PlaybackStateDao.class, PlaybackStateDao_Impl.getRequiredConverters());
        map.put(PendingScreenshotDao.class, PendingScreenshotDao_Impl.getRequiredConverters());
        map.put(DownloadQueueDao.class, DownloadQueueDao_Impl.getRequiredConverters());
        map.put(CacheMetadataDao.class, CacheMetadataDao_Impl.getRequiredConverters());
        return map;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public ManifestDao manifestDao() {
        ManifestDao manifestDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._manifestDao != null) {
            return this._manifestDao;
        }
        synchronized (this) {
            try {
                if (this._manifestDao == null) {
                    this._manifestDao = new ManifestDao_Impl(this);
                }
                manifestDao = this._manifestDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return manifestDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public OtaStateDao otaStateDao() {
        OtaStateDao otaStateDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._otaStateDao != null) {
            return this._otaStateDao;
        }
        synchronized (this) {
            try {
                if (this._otaStateDao == null) {
                    this._otaStateDao = new OtaStateDao_Impl(this);
                }
                otaStateDao = this._otaStateDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return otaStateDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PendingLogDao pendingLogDao() {
        PendingLogDao pendingLogDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._pendingLogDao != null) {
            return this._pendingLogDao;
        }
        synchronized (this) {
            try {
                if (this._pendingLogDao == null) {
                    this._pendingLogDao = new PendingLogDao_Impl(this);
                }
                pendingLogDao = this._pendingLogDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return pendingLogDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PendingPopDao pendingPopDao() {
        PendingPopDao pendingPopDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._pendingPopDao != null) {
            return this._pendingPopDao;
        }
        synchronized (this) {
            try {
                if (this._pendingPopDao == null) {
                    this._pendingPopDao = new PendingPopDao_Impl(this);
                }
                pendingPopDao = this._pendingPopDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return pendingPopDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PendingScreenshotDao pendingScreenshotDao() {
        PendingScreenshotDao pendingScreenshotDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._pendingScreenshotDao != null) {
            return this._pendingScreenshotDao;
        }
        synchronized (this) {
            try {
                if (this._pendingScreenshotDao == null) {
                    this._pendingScreenshotDao = new PendingScreenshotDao_Impl(this);
                }
                pendingScreenshotDao = this._pendingScreenshotDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return pendingScreenshotDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PlaybackStateDao playbackStateDao() {
        PlaybackStateDao playbackStateDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._playbackStateDao != null) {
            return this._playbackStateDao;
        }
        synchronized (this) {
            try {
                if (this._playbackStateDao == null) {
                    this._playbackStateDao = new PlaybackStateDao_Impl(this);
                }
                playbackStateDao = this._playbackStateDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return playbackStateDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public ScreenConfigDao screenConfigDao() {
        ScreenConfigDao screenConfigDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._screenConfigDao != null) {
            return this._screenConfigDao;
        }
        synchronized (this) {
            try {
                if (this._screenConfigDao == null) {
                    this._screenConfigDao = new ScreenConfigDao_Impl(this);
                }
                screenConfigDao = this._screenConfigDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return screenConfigDao;
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public StagedManifestDao stagedManifestDao() {
        StagedManifestDao stagedManifestDao;
        // This uses the same double-checked lazy creation as assetDao().
        if (this._stagedManifestDao != null) {
            return this._stagedManifestDao;
        }
        synchronized (this) {
            try {
                if (this._stagedManifestDao == null) {
                    this._stagedManifestDao = new StagedManifestDao_Impl(this);
                }
                stagedManifestDao = this._stagedManifestDao;
            } catch (Throwable th) {
                throw th;
            }
        }
        return stagedManifestDao;
    }
}
