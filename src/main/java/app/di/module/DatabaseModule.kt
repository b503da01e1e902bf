/*
 * Holds the two schema steps that upgrade the player database, from version 2 to 3 and from 3 to
 * 4. Each migrate() runs SQL straight against the open database and only adds tables. No existing
 * table or row is read or changed, so data kept at the earlier version survives the upgrade.
 */
package app.di.module

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The migrations that the player_db builder adds. Version 3 brought the staging, OTA, playback
 * and screenshot tables, version 4 the download queue and the cache metadata; each step creates
 * its tables as PlayerDatabase_Impl does, so an upgraded file validates like a new one.
 */
object DatabaseModule {
    @JvmField
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets the step run over a file that already has the table. Such a table
            // is left as it is and is not rebuilt to this definition.
            db.execSQL("CREATE TABLE IF NOT EXISTS `staged_manifest` (`id` TEXT NOT NULL, `json` TEXT NOT NULL, `version` TEXT NOT NULL, `state` TEXT NOT NULL, `progress` REAL NOT NULL, `verifiedAssets` TEXT NOT NULL, `failedAssets` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `ota_state` (`id` TEXT NOT NULL, `currentVersion` TEXT NOT NULL, `previousVersion` TEXT, `pendingApkPath` TEXT, `pendingChecksum` TEXT, `rollbackApkPath` TEXT, `lastCheckAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `playback_state` (`id` TEXT NOT NULL, `playlistId` TEXT, `currentIndex` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // AUTOINCREMENT keeps a deleted row's id from being handed out again. uploaded is
            // stored as a 0 or 1 integer because SQLite has no boolean type.
            db.execSQL("CREATE TABLE IF NOT EXISTS `pending_screenshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filePath` TEXT NOT NULL, `thumbPath` TEXT, `metaJson` TEXT, `capturedAt` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL)")
        }
    }

    @JvmField
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // assetId is the primary key, so the queue holds at most one row per asset.
            db.execSQL("CREATE TABLE IF NOT EXISTS `download_queue` (`assetId` TEXT NOT NULL, `url` TEXT NOT NULL, `expectedChecksum` TEXT, `expectedSize` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `state` TEXT NOT NULL, `bytesDownloaded` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `maxRetries` INTEGER NOT NULL, `tempFilePath` TEXT, `mimeType` TEXT, `campaignId` TEXT, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `scheduledAt` INTEGER NOT NULL, PRIMARY KEY(`assetId`))")
            // Flags such as pinned and corruptionDetected are 0 or 1 integers. expiresAt and
            // integrityVerifiedAt may be NULL where no time is known.
            db.execSQL("CREATE TABLE IF NOT EXISTS `cache_metadata` (`assetId` TEXT NOT NULL, `localPath` TEXT NOT NULL, `checksum` TEXT, `fileSize` INTEGER NOT NULL, `mimeType` TEXT, `version` INTEGER NOT NULL, `accessCount` INTEGER NOT NULL, `lastAccessedAt` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `expiresAt` INTEGER, `pinned` INTEGER NOT NULL, `campaignId` TEXT, `integrityVerifiedAt` INTEGER, `corruptionDetected` INTEGER NOT NULL, `retentionPolicy` TEXT NOT NULL, PRIMARY KEY(`assetId`))")
        }
    }
}
