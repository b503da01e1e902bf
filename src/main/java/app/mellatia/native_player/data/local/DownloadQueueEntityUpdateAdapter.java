/*
 * Binds a DownloadQueueEntity into an UPDATE of every column, matched by assetId, which the DAO's
 * upsert runs after its insert half fails on a conflict. bind fills 18 placeholders: the first 17
 * set the columns in table order, and the last picks the row.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

// Update half of the download queue upsert; the row is matched by assetId.
class DownloadQueueEntityUpdateAdapter extends EntityDeletionOrUpdateAdapter<DownloadQueueEntity> {
    final DownloadQueueDao_Impl dao;

    public DownloadQueueEntityUpdateAdapter(DownloadQueueDao_Impl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // assetId is both set and matched with the same value, so a row's key never changes
        // through this statement.
        return "UPDATE `download_queue` SET `assetId` = ?,`url` = ?,`expectedChecksum` = ?,`expectedSize` = ?,`priority` = ?,`state` = ?,`bytesDownloaded` = ?,`totalBytes` = ?,`retryCount` = ?,`maxRetries` = ?,`tempFilePath` = ?,`mimeType` = ?,`campaignId` = ?,`errorMessage` = ?,`createdAt` = ?,`updatedAt` = ?,`scheduledAt` = ? WHERE `assetId` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, DownloadQueueEntity entity) {
        statement.bindString(1, entity.getAssetId());
        statement.bindString(2, entity.getUrl());
        if (entity.getExpectedChecksum() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.getExpectedChecksum());
        }
        statement.bindLong(4, entity.getExpectedSize());
        statement.bindLong(5, entity.getPriority());
        statement.bindString(6, entity.getState());
        statement.bindLong(7, entity.getBytesDownloaded());
        statement.bindLong(8, entity.getTotalBytes());
        statement.bindLong(9, entity.getRetryCount());
        statement.bindLong(10, entity.getMaxRetries());
        // Same null handling as on insert: nullable fields use bindNull, because the Android
        // SQLite statement rejects null in bindString.
        if (entity.getTempFilePath() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, entity.getTempFilePath());
        }
        if (entity.getMimeType() == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, entity.getMimeType());
        }
        if (entity.getCampaignId() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, entity.getCampaignId());
        }
        if (entity.getErrorMessage() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, entity.getErrorMessage());
        }
        statement.bindLong(15, entity.getCreatedAt());
        statement.bindLong(16, entity.getUpdatedAt());
        statement.bindLong(17, entity.getScheduledAt());
        // Position 18 is the WHERE key. If no row has this assetId, the update changes nothing and
        // raises no error.
        statement.bindString(18, entity.getAssetId());
    }
}
