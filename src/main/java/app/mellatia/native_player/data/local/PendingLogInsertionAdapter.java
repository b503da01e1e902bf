/*
 * Builds the INSERT for pending_logs and binds a PendingLogEntity's three fields to it.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("deprecation")
class PendingLogInsertionAdapter extends EntityInsertionAdapter<PendingLogEntity> {
  PendingLogDao_Impl dao;

  public PendingLogInsertionAdapter(PendingLogDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // nullif turns an id of 0 into NULL, so the table's key rule picks the id; a nonzero id is
    // inserted as given, and OR ABORT makes a duplicate id fail the statement.
    return "INSERT OR ABORT INTO `pending_logs` (`id`,`json`,`createdAt`) VALUES (nullif(?, 0),?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, PendingLogEntity entity) {
    // id is bound even when it is 0, since the SQL itself maps 0 to NULL.
    statement.bindLong(1, entity.getId());
    statement.bindString(2, entity.getJson());
    statement.bindLong(3, entity.getCreatedAt());
  }
}
