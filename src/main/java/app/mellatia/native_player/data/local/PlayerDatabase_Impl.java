/*
 * Backs the player's local SQLite store through Room. It defines eleven tables, checks on open
 * that each existing table matches the column layout this code expects, hands out one lazily built
 * DAO per table group, and can wipe every row. RoomDatabase calls createOpenHelper during setup.
 * The delegate inside it creates or drops tables, runs registered callbacks and validates the
 * schema, while onOpen records the open database in mDatabase and starts the invalidation tracker.
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables
 * each name the same eleven tables, so a table added to one of them has to be added to all five.
 */
package app.mellatia.native_player.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Concrete PlayerDatabase whose abstract DAO accessors are answered by the _Impl classes in this
 * package; each DAO implementation is constructed with this instance, so every DAO works against
 * the same open helper and invalidation tracker.
 */
public final class PlayerDatabase_Impl extends PlayerDatabase {
    /**
     * Each DAO field starts null and is filled once by its getter; volatile lets the getters'
     * unlocked first read see a fully constructed object that another thread published.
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
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Wraps the delegate below in a RoomOpenHelper with schema version 4 and asks the
        // configured factory for the actual SQLite helper. The first hash string after the
        // delegate is the identity hash that createAllTables writes into room_master_table;
        // RoomOpenHelper compares the stored value with it on open, so the two literals must stay
        // identical.
        return databaseConfiguration.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(databaseConfiguration.context, databaseConfiguration.name, new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase sqliteDatabase) {
                // Runs only while a fresh database is being built; IF NOT EXISTS keeps a table
                // that already exists from failing the statement. Each column list here must match
                // its map in onValidateSchema exactly, including NOT NULL and the primary key,
                // because validation runs right after creation.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `cached_manifest` (`id` TEXT NOT NULL, `json` TEXT NOT NULL, `version` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `cached_assets` (`assetId` TEXT NOT NULL, `url` TEXT NOT NULL, `localPath` TEXT NOT NULL, `checksum` TEXT, `fileSize` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `verified` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
                // AUTOINCREMENT makes SQLite hand out ids above the largest one ever used, and
                // pending_logs and pending_screenshots follow the same rule. Ids freed by deletes,
                // including those in clearAllTables, are therefore never reused: if 17 was the
                // last id and the table is emptied, the next insert still gets 18.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_pop` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
                // key is the only primary key column, so a second row with the same key conflicts
                // with the first; how that conflict is resolved depends on the statement that
                // writes it.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `screen_config` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `staged_manifest` (`id` TEXT NOT NULL, `json` TEXT NOT NULL, `version` TEXT NOT NULL, `state` TEXT NOT NULL, `progress` REAL NOT NULL, `verifiedAssets` TEXT NOT NULL, `failedAssets` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `ota_state` (`id` TEXT NOT NULL, `currentVersion` TEXT NOT NULL, `previousVersion` TEXT, `pendingApkPath` TEXT, `pendingChecksum` TEXT, `rollbackApkPath` TEXT, `lastCheckAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `playback_state` (`id` TEXT NOT NULL, `playlistId` TEXT, `currentIndex` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_screenshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filePath` TEXT NOT NULL, `thumbPath` TEXT, `metaJson` TEXT, `capturedAt` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL)");
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `download_queue` (`assetId` TEXT NOT NULL, `url` TEXT NOT NULL, `expectedChecksum` TEXT, `expectedSize` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `state` TEXT NOT NULL, `bytesDownloaded` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `maxRetries` INTEGER NOT NULL, `tempFilePath` TEXT, `mimeType` TEXT, `campaignId` TEXT, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `scheduledAt` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
                // expiresAt and integrityVerifiedAt are the only nullable INTEGER columns in this
                // table, so a missing time is stored as NULL rather than as zero; their validation
                // entries mark notNull false to match.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `cache_metadata` (`assetId` TEXT NOT NULL, `localPath` TEXT NOT NULL, `checksum` TEXT, `fileSize` INTEGER NOT NULL, `mimeType` TEXT, `version` INTEGER NOT NULL, `accessCount` INTEGER NOT NULL, `lastAccessedAt` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `expiresAt` INTEGER, `pinned` INTEGER NOT NULL, `campaignId` TEXT, `integrityVerifiedAt` INTEGER, `corruptionDetected` INTEGER NOT NULL, `retentionPolicy` TEXT NOT NULL, PRIMARY KEY(`assetId`))");
                // Room's bookkeeping table holds a single row with id 42 that carries the identity
                // hash; INSERT OR REPLACE overwrites that row rather than adding a second one if
                // creation runs again.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                sqliteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ed567f7893b878e0198fa004fc1f1e7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase sqliteDatabase) {
                // Used when Room rebuilds the database destructively; it must name every table
                // that createAllTables makes, otherwise a stale table survives, IF NOT EXISTS
                // skips recreating it, and validation then compares the old layout.
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `cached_manifest`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `cached_assets`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `pending_pop`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `pending_logs`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `screen_config`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `staged_manifest`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `ota_state`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `playback_state`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `pending_screenshots`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `download_queue`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `cache_metadata`");
                // Callbacks hear about the destructive migration only after every drop has run;
                // the list is null when no callbacks were registered, hence the guard.
                List list = PlayerDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(sqliteDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase sqliteDatabase) {
                // Runs after createAllTables has built a fresh database, so callbacks here can
                // seed rows into tables that already exist.
                List list = PlayerDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(sqliteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase sqliteDatabase) {
                // The database reference is stored and the invalidation tracker initialized before
                // user callbacks run, so a query issued from an onOpen callback finds a ready
                // database and is tracked.
                PlayerDatabase_Impl.this.mDatabase = sqliteDatabase;
                PlayerDatabase_Impl.this.internalInitInvalidationTracker(sqliteDatabase);
                List list = PlayerDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(sqliteDatabase);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase sqliteDatabase) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase sqliteDatabase) {
                // Removes any of Room's full-text sync triggers before migrations alter tables;
                // none of the tables created here is a full-text table.
                DBUtil.dropFtsSyncTriggers(sqliteDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase sqliteDatabase) {
                // Tables are checked one at a time and the method returns on the first mismatch,
                // so the message names only that table even when later ones differ too. Each
                // Column takes name, declared type, not-null flag and primary-key position, where
                // 1 marks the first key column and 0 a column outside the key; the two empty sets
                // mean no foreign keys and no indices are expected.
                HashMap map = new HashMap(4);
                map.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo = new TableInfo("cached_manifest", map, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound = TableInfo.read(sqliteDatabase, "cached_manifest");
                if (!tableInfo.equals(tableInfoFound)) {
                    // A false result makes RoomOpenHelper throw instead of opening the database,
                    // and this message shows the expected and the found layouts side by side.
                    return new RoomOpenHelper.ValidationResult(false, "cached_manifest(app.mellatia.native_player.data.local.CachedManifestEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoFound);
                }
                HashMap map2 = new HashMap(8);
                map2.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map2.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map2.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // checksum is the only nullable column of cached_assets, matching the CREATE
                // statement that leaves NOT NULL off it; changing only one of the two breaks
                // validation.
                map2.put("checksum", new TableInfo.Column("checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map2.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map2.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map2.put("downloadedAt", new TableInfo.Column("downloadedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map2.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo2 = new TableInfo("cached_assets", map2, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound2 = TableInfo.read(sqliteDatabase, "cached_assets");
                if (!tableInfo2.equals(tableInfoFound2)) {
                    return new RoomOpenHelper.ValidationResult(false, "cached_assets(app.mellatia.native_player.data.local.CachedAssetEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoFound2);
                }
                HashMap map3 = new HashMap(3);
                // The AUTOINCREMENT id is compared only as an INTEGER primary key at position 1,
                // since a column entry records name, type, nullability and key position but not
                // autoincrement.
                map3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map3.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map3.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo3 = new TableInfo("pending_pop", map3, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound3 = TableInfo.read(sqliteDatabase, "pending_pop");
                if (!tableInfo3.equals(tableInfoFound3)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_pop(app.mellatia.native_player.data.local.PendingPopEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoFound3);
                }
                HashMap map4 = new HashMap(3);
                map4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map4.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map4.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo4 = new TableInfo("pending_logs", map4, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound4 = TableInfo.read(sqliteDatabase, "pending_logs");
                if (!tableInfo4.equals(tableInfoFound4)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_logs(app.mellatia.native_player.data.local.PendingLogEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoFound4);
                }
                // screen_config has just two columns, both NOT NULL, with key as the single
                // primary key.
                HashMap map5 = new HashMap(2);
                map5.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map5.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo5 = new TableInfo("screen_config", map5, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound5 = TableInfo.read(sqliteDatabase, "screen_config");
                if (!tableInfo5.equals(tableInfoFound5)) {
                    return new RoomOpenHelper.ValidationResult(false, "screen_config(app.mellatia.native_player.data.local.ScreenConfigEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoFound5);
                }
                HashMap map6 = new HashMap(8);
                map6.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map6.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map6.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map6.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // progress is the only REAL column in the whole schema; every other numeric column
                // is INTEGER.
                map6.put("progress", new TableInfo.Column("progress", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map6.put("verifiedAssets", new TableInfo.Column("verifiedAssets", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map6.put("failedAssets", new TableInfo.Column("failedAssets", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map6.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo6 = new TableInfo("staged_manifest", map6, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound6 = TableInfo.read(sqliteDatabase, "staged_manifest");
                if (!tableInfo6.equals(tableInfoFound6)) {
                    return new RoomOpenHelper.ValidationResult(false, "staged_manifest(app.mellatia.native_player.data.local.StagedManifestEntity).\n Expected:\n" + tableInfo6 + "\n Found:\n" + tableInfoFound6);
                }
                HashMap map7 = new HashMap(8);
                map7.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map7.put("currentVersion", new TableInfo.Column("currentVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // ota_state has four nullable columns here, matching the four TEXT columns that
                // its CREATE statement leaves without NOT NULL.
                map7.put("previousVersion", new TableInfo.Column("previousVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map7.put("pendingApkPath", new TableInfo.Column("pendingApkPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map7.put("pendingChecksum", new TableInfo.Column("pendingChecksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map7.put("rollbackApkPath", new TableInfo.Column("rollbackApkPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map7.put("lastCheckAt", new TableInfo.Column("lastCheckAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map7.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo7 = new TableInfo("ota_state", map7, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound7 = TableInfo.read(sqliteDatabase, "ota_state");
                if (!tableInfo7.equals(tableInfoFound7)) {
                    return new RoomOpenHelper.ValidationResult(false, "ota_state(app.mellatia.native_player.data.local.OtaStateEntity).\n Expected:\n" + tableInfo7 + "\n Found:\n" + tableInfoFound7);
                }
                HashMap map8 = new HashMap(5);
                map8.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // playlistId is the single nullable column of playback_state, so a saved position
                // can exist without a playlist id while currentIndex and positionMs always hold
                // numbers.
                map8.put("playlistId", new TableInfo.Column("playlistId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map8.put("currentIndex", new TableInfo.Column("currentIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map8.put("positionMs", new TableInfo.Column("positionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map8.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo8 = new TableInfo("playback_state", map8, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound8 = TableInfo.read(sqliteDatabase, "playback_state");
                if (!tableInfo8.equals(tableInfoFound8)) {
                    return new RoomOpenHelper.ValidationResult(false, "playback_state(app.mellatia.native_player.data.local.PlaybackStateEntity).\n Expected:\n" + tableInfo8 + "\n Found:\n" + tableInfoFound8);
                }
                HashMap map9 = new HashMap(6);
                map9.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map9.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // thumbPath and metaJson are nullable while filePath is not, so a screenshot row
                // always has a file path but may lack a thumbnail path or metadata.
                map9.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map9.put("metaJson", new TableInfo.Column("metaJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map9.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map9.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo9 = new TableInfo("pending_screenshots", map9, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound9 = TableInfo.read(sqliteDatabase, "pending_screenshots");
                if (!tableInfo9.equals(tableInfoFound9)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_screenshots(app.mellatia.native_player.data.local.PendingScreenshotEntity).\n Expected:\n" + tableInfo9 + "\n Found:\n" + tableInfoFound9);
                }
                // download_queue has seventeen columns, five of them nullable: expectedChecksum,
                // tempFilePath, mimeType, campaignId and errorMessage; assetId is the single key
                // column, as in the CREATE statement.
                HashMap map10 = new HashMap(17);
                map10.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("expectedChecksum", new TableInfo.Column("expectedChecksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("expectedSize", new TableInfo.Column("expectedSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("bytesDownloaded", new TableInfo.Column("bytesDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("maxRetries", new TableInfo.Column("maxRetries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("tempFilePath", new TableInfo.Column("tempFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("campaignId", new TableInfo.Column("campaignId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map10.put("scheduledAt", new TableInfo.Column("scheduledAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo10 = new TableInfo("download_queue", map10, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound10 = TableInfo.read(sqliteDatabase, "download_queue");
                if (!tableInfo10.equals(tableInfoFound10)) {
                    return new RoomOpenHelper.ValidationResult(false, "download_queue(app.mellatia.native_player.data.local.DownloadQueueEntity).\n Expected:\n" + tableInfo10 + "\n Found:\n" + tableInfoFound10);
                }
                // cache_metadata has fifteen columns, and five are nullable: checksum, mimeType,
                // expiresAt, campaignId and integrityVerifiedAt.
                HashMap map11 = new HashMap(15);
                map11.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("checksum", new TableInfo.Column("checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("accessCount", new TableInfo.Column("accessCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("lastAccessedAt", new TableInfo.Column("lastAccessedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("downloadedAt", new TableInfo.Column("downloadedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("campaignId", new TableInfo.Column("campaignId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("integrityVerifiedAt", new TableInfo.Column("integrityVerifiedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("corruptionDetected", new TableInfo.Column("corruptionDetected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                map11.put("retentionPolicy", new TableInfo.Column("retentionPolicy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo tableInfo11 = new TableInfo("cache_metadata", map11, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound11 = TableInfo.read(sqliteDatabase, "cache_metadata");
                // The check is inverted for the last table: success is reported only here, so it
                // is reached only when all ten earlier tables already matched.
                if (tableInfo11.equals(tableInfoFound11)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "cache_metadata(app.mellatia.native_player.data.local.CacheMetadataEntity).\n Expected:\n" + tableInfo11 + "\n Found:\n" + tableInfoFound11);
            }
        }, "2ed567f7893b878e0198fa004fc1f1e7", "ddaa5376997e6ca747c4c2a10c443f11"), false, false));
    }

    /**
     * Double-checked lazy creation: the unlocked read serves every call after the first, and
     * inside the lock the field is read again because another thread may have created the DAO
     * after the first check; without that second read two instances could be built.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public AssetDao assetDao() {
        AssetDao assetDao;
        if (this._assetDao != null) {
            return this._assetDao;
        }
        synchronized (this) {
            if (this._assetDao == null) {
                this._assetDao = new AssetDao_Impl(this);
            }
            assetDao = this._assetDao;
        }
        return assetDao;
    }

    /**
     * Same double-checked pattern as assetDao; the value is copied to a local inside the lock so
     * the return does not read the volatile field a third time.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public CacheMetadataDao cacheMetadataDao() {
        CacheMetadataDao cacheMetadataDao;
        if (this._cacheMetadataDao != null) {
            return this._cacheMetadataDao;
        }
        synchronized (this) {
            if (this._cacheMetadataDao == null) {
                this._cacheMetadataDao = new CacheMetadataDao_Impl(this);
            }
            cacheMetadataDao = this._cacheMetadataDao;
        }
        return cacheMetadataDao;
    }

    @Override
    public void clearAllTables() {
        // Room's main-thread guard runs before any work, so a disallowed call fails without
        // touching data.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // All eleven deletes share one transaction, so either every table is emptied or, if a
            // statement throws, endTransaction rolls all of them back. No table declares foreign
            // keys, so the order of the deletes does not matter.
            super.beginTransaction();
            // DELETE without a WHERE clause empties each table but leaves the AUTOINCREMENT
            // counters in place, so ids in the three pending tables keep rising after a clear.
            writableDatabase.execSQL("DELETE FROM `cached_manifest`");
            writableDatabase.execSQL("DELETE FROM `cached_assets`");
            writableDatabase.execSQL("DELETE FROM `pending_pop`");
            writableDatabase.execSQL("DELETE FROM `pending_logs`");
            writableDatabase.execSQL("DELETE FROM `screen_config`");
            writableDatabase.execSQL("DELETE FROM `staged_manifest`");
            writableDatabase.execSQL("DELETE FROM `ota_state`");
            writableDatabase.execSQL("DELETE FROM `playback_state`");
            writableDatabase.execSQL("DELETE FROM `pending_screenshots`");
            writableDatabase.execSQL("DELETE FROM `download_queue`");
            writableDatabase.execSQL("DELETE FROM `cache_metadata`");
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not a delete threw, so the transaction is always closed, and the
            // checkpoint and VACUUM below run in both cases.
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // begun by the caller is still open; the nested endTransaction above does not end that
            // outer one.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Lists all eleven tables so that writes to any of them notify observers; the two empty
        // maps mean no shadow tables and no views are tracked.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "cached_manifest", "cached_assets", "pending_pop", "pending_logs", "screen_config", "staged_manifest", "ota_state", "playback_state", "pending_screenshots", "download_queue", "cache_metadata");
    }

    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public DownloadQueueDao downloadQueueDao() {
        DownloadQueueDao downloadQueueDao;
        if (this._downloadQueueDao != null) {
            return this._downloadQueueDao;
        }
        synchronized (this) {
            if (this._downloadQueueDao == null) {
                this._downloadQueueDao = new DownloadQueueDao_Impl(this);
            }
            downloadQueueDao = this._downloadQueueDao;
        }
        return downloadQueueDao;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No automatic migrations exist, so moving an older file to version 4 relies on migrations
        // given to the builder or on destructive rebuilding through dropAllTables.
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because there are no automatic migrations that would need spec classes.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each of the eleven DAO interfaces to the converter classes its implementation
        // reports; Room checks these against the converters registered on the builder during
        // initialization.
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

    /**
     * Returns the single ManifestDao for this database, created on first use under the instance
     * lock.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public ManifestDao manifestDao() {
        ManifestDao manifestDao;
        if (this._manifestDao != null) {
            return this._manifestDao;
        }
        synchronized (this) {
            if (this._manifestDao == null) {
                this._manifestDao = new ManifestDao_Impl(this);
            }
            manifestDao = this._manifestDao;
        }
        return manifestDao;
    }

    /**
     * Returns the single OtaStateDao, built once; concurrent first callers all receive the same
     * object.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public OtaStateDao otaStateDao() {
        OtaStateDao otaStateDao;
        if (this._otaStateDao != null) {
            return this._otaStateDao;
        }
        synchronized (this) {
            if (this._otaStateDao == null) {
                this._otaStateDao = new OtaStateDao_Impl(this);
            }
            otaStateDao = this._otaStateDao;
        }
        return otaStateDao;
    }

    /**
     * Returns the single PendingLogDao, built lazily with the same check, lock and recheck
     * sequence as the other getters.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PendingLogDao pendingLogDao() {
        PendingLogDao pendingLogDao;
        if (this._pendingLogDao != null) {
            return this._pendingLogDao;
        }
        synchronized (this) {
            if (this._pendingLogDao == null) {
                this._pendingLogDao = new PendingLogDao_Impl(this);
            }
            pendingLogDao = this._pendingLogDao;
        }
        return pendingLogDao;
    }

    /**
     * Returns the single PendingPopDao; after the first call the unlocked volatile read returns it
     * without taking the lock.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PendingPopDao pendingPopDao() {
        PendingPopDao pendingPopDao;
        if (this._pendingPopDao != null) {
            return this._pendingPopDao;
        }
        synchronized (this) {
            if (this._pendingPopDao == null) {
                this._pendingPopDao = new PendingPopDao_Impl(this);
            }
            pendingPopDao = this._pendingPopDao;
        }
        return pendingPopDao;
    }

    /**
     * Returns the single PendingScreenshotDao, constructed with this database the first time it is
     * requested.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PendingScreenshotDao pendingScreenshotDao() {
        PendingScreenshotDao pendingScreenshotDao;
        if (this._pendingScreenshotDao != null) {
            return this._pendingScreenshotDao;
        }
        synchronized (this) {
            if (this._pendingScreenshotDao == null) {
                this._pendingScreenshotDao = new PendingScreenshotDao_Impl(this);
            }
            pendingScreenshotDao = this._pendingScreenshotDao;
        }
        return pendingScreenshotDao;
    }

    /**
     * Returns the single PlaybackStateDao; the recheck inside synchronized keeps a racing second
     * thread from replacing the first instance.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public PlaybackStateDao playbackStateDao() {
        PlaybackStateDao playbackStateDao;
        if (this._playbackStateDao != null) {
            return this._playbackStateDao;
        }
        synchronized (this) {
            if (this._playbackStateDao == null) {
                this._playbackStateDao = new PlaybackStateDao_Impl(this);
            }
            playbackStateDao = this._playbackStateDao;
        }
        return playbackStateDao;
    }

    /**
     * Returns the single ScreenConfigDao, lazily created and then reused for the lifetime of this
     * database object.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public ScreenConfigDao screenConfigDao() {
        ScreenConfigDao screenConfigDao;
        if (this._screenConfigDao != null) {
            return this._screenConfigDao;
        }
        synchronized (this) {
            if (this._screenConfigDao == null) {
                this._screenConfigDao = new ScreenConfigDao_Impl(this);
            }
            screenConfigDao = this._screenConfigDao;
        }
        return screenConfigDao;
    }

    /**
     * Returns the single StagedManifestDao, following the same lazy double-checked creation as
     * every other DAO getter here.
     */
    @Override // app.mellatia.native_player.data.local.PlayerDatabase
    public StagedManifestDao stagedManifestDao() {
        StagedManifestDao stagedManifestDao;
        if (this._stagedManifestDao != null) {
            return this._stagedManifestDao;
        }
        synchronized (this) {
            if (this._stagedManifestDao == null) {
                this._stagedManifestDao = new StagedManifestDao_Impl(this);
            }
            stagedManifestDao = this._stagedManifestDao;
        }
        return stagedManifestDao;
    }
}
