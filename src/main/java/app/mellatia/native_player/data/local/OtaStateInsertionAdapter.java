/*
 * Builds the eight-column INSERT for ota_state and binds an OtaStateEntity's fields to it, forming
 * the insert half of the DAO's upsert.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("deprecation")
class OtaStateInsertionAdapter extends EntityInsertionAdapter<OtaStateEntity> {
  OtaStateDao_Impl dao;

  public OtaStateInsertionAdapter(OtaStateDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // No conflict clause, so inserting an id that already exists fails with a constraint error,
    // which is the signal for the upsert to switch to the update statement.
    return "INSERT INTO `ota_state` (`id`,`currentVersion`,`previousVersion`,`pendingApkPath`,`pendingChecksum`,`rollbackApkPath`,`lastCheckAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, OtaStateEntity entity) {
    // Placeholders are numbered from 1 in column order; id and currentVersion are bound with no
    // null check, so the entity must supply both.
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getCurrentVersion());
    // Nullable columns are bound as SQL NULL when the getter returns null.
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
    // Both timestamps bind as integers at positions 7 and 8.
    statement.bindLong(7, entity.getLastCheckAt());
    statement.bindLong(8, entity.getUpdatedAt());
  }
}
