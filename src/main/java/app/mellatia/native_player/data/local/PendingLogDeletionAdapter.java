/*
 * Deletes one pending_logs row per PendingLogEntity, matching on id; json and createdAt are
 * ignored.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("deprecation")
class PendingLogDeletionAdapter extends EntityDeletionOrUpdateAdapter<PendingLogEntity> {
  PendingLogDao_Impl dao;

  public PendingLogDeletionAdapter(PendingLogDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `pending_logs` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, PendingLogEntity entity) {
    // Only the key is bound, so any entity carrying the right id removes that row.
    statement.bindLong(1, entity.getId());
  }
}
