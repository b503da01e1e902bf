/*
 * Binds a DownloadQueueEntity into a plain INSERT of all 17 columns, as the insert half of the
 * DAO's upsert. The INSERT has no conflict clause, so a row that breaks a unique constraint makes
 * it throw. That throw is what lets the upsertion adapter fall back to the update half.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

// Insert half of the download queue upsert.
class DownloadQueueEntityInsertionAdapter extends EntityInsertionAdapter<DownloadQueueEntity> {
    final DownloadQueueDao_Impl dao;

    public DownloadQueueEntityInsertionAdapter(DownloadQueueDao_Impl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // Seventeen placeholders in the same column order that bind fills, from 1 to 17.
        return "INSERT INTO `download_queue` (`assetId`,`url`,`expectedChecksum`,`expectedSize`,`priority`,`state`,`bytesDownloaded`,`totalBytes`,`retryCount`,`maxRetries`,`tempFilePath`,`mimeType`,`campaignId`,`errorMessage`,`createdAt`,`updatedAt`,`scheduledAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, DownloadQueueEntity entity) {
        statement.bindString(1, entity.getAssetId());
        statement.bindString(2, entity.getUrl());
        // Nullable fields go through bindNull because the Android SQLite statement rejects null in
        // bindString; assetId, url and state are bound directly, so they must not be null.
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
        // The three timestamps are bound as they are, with no conversion.
        statement.bindLong(15, entity.getCreatedAt());
        statement.bindLong(16, entity.getUpdatedAt());
        statement.bindLong(17, entity.getScheduledAt());
    }
}
