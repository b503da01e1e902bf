/*
 * Builds the INSERT for pending_pop and binds a PendingPopEntity's three fields to it.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("deprecation")
class PendingPopInsertionAdapter extends EntityInsertionAdapter<PendingPopEntity> {
  PendingPopDao_Impl dao;

  public PendingPopInsertionAdapter(PendingPopDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // nullif maps an id of 0 to NULL, letting the table's key rule choose the id; a nonzero id is
    // used as given, and OR ABORT fails the statement if that id already exists.
    return "INSERT OR ABORT INTO `pending_pop` (`id`,`json`,`createdAt`) VALUES (nullif(?, 0),?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, PendingPopEntity entity) {
    // id is bound even when it is 0, since the SQL itself maps 0 to NULL.
    statement.bindLong(1, entity.getId());
    statement.bindString(2, entity.getJson());
    statement.bindLong(3, entity.getCreatedAt());
  }
}
