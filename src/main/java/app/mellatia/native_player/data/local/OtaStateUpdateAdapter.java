/*
 * Builds the UPDATE for ota_state that rewrites every column of the row whose id matches, forming
 * the update half of the DAO's upsert.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("deprecation")
class OtaStateUpdateAdapter extends EntityDeletionOrUpdateAdapter<OtaStateEntity> {
  OtaStateDao_Impl dao;

  public OtaStateUpdateAdapter(OtaStateDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // Nine placeholders: eight for the SET list in table column order, plus one for the WHERE key.
    return "UPDATE `ota_state` SET `id` = ?,`currentVersion` = ?,`previousVersion` = ?,`pendingApkPath` = ?,`pendingChecksum` = ?,`rollbackApkPath` = ?,`lastCheckAt` = ?,`updatedAt` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, OtaStateEntity entity) {
    // Positions 1 to 8 are bound exactly as in the insert adapter, with nullable text columns
    // falling back to SQL NULL.
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getCurrentVersion());
    if (entity.getPreviousVersion() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getPreviousVersion());
    }
    if (entity.getPendingApkPath() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getPendingApkPath());
    }
    if (entity.getPendingChecksum() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getPendingChecksum());
    }
    if (entity.getRollbackApkPath() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getRollbackApkPath());
    }
    statement.bindLong(7, entity.getLastCheckAt());
    statement.bindLong(8, entity.getUpdatedAt());
    // The WHERE key gets the same id as position 1, so the update targets the entity's own row and
    // leaves its id unchanged.
    statement.bindString(9, entity.getId());
  }
}
