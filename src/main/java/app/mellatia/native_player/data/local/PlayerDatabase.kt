/*
 * Lists the entity classes that form the schema and the abstract DAO getters that callers use to
 * reach them. Each DAO implementation takes a RoomDatabase in its constructor.
 */
package app.mellatia.native_player.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The player's Room database, "player_db" at version 4. PlayerDatabase_Impl creates its eleven
 * tables and hands out one DAO per table.
 */
@Database(
    version = 4,
    entities = [
        CachedManifestEntity::class, CachedAssetEntity::class, PendingPopEntity::class,
        PendingLogEntity::class, ScreenConfigEntity::class, StagedManifestEntity::class,
        OtaStateEntity::class, PlaybackStateEntity::class, PendingScreenshotEntity::class,
        DownloadQueueEntity::class, CacheMetadataEntity::class,
    ],
)
/**
 * Room checks the stored schema against the version when opening, so changing an entity or this
 * list needs a new version and a migration or fallback.
 */
abstract class PlayerDatabase : RoomDatabase() {
    abstract fun assetDao(): AssetDao
    abstract fun cacheMetadataDao(): CacheMetadataDao
    abstract fun downloadQueueDao(): DownloadQueueDao
    abstract fun manifestDao(): ManifestDao
    abstract fun otaStateDao(): OtaStateDao
    abstract fun pendingLogDao(): PendingLogDao
    abstract fun pendingPopDao(): PendingPopDao
    abstract fun pendingScreenshotDao(): PendingScreenshotDao
    abstract fun playbackStateDao(): PlaybackStateDao
    abstract fun screenConfigDao(): ScreenConfigDao
    abstract fun stagedManifestDao(): StagedManifestDao
}
