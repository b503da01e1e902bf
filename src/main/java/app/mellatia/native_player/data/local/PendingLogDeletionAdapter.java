package app.mellatia.native_player.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import db.sqlite.h_2;

/**
 * Deletes a pending_logs row by its id alone; the json and createdAt fields are ignored.
 */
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
  public void bind(h_2 statement, PendingLogEntity entity) {
    // An entity whose id was never stored, such as 0, matches no row and deletes nothing.
    statement.K(1, entity.getId());
  }
}
