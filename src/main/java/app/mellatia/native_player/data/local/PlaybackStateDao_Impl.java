/*
 * Implements PlaybackStateDao over the given RoomDatabase. upsert binds a PlaybackStateEntity into
 * a prepared INSERT OR REPLACE inside a write transaction. get queries the 'current' row and
 * rebuilds the entity from its columns. Both run as suspend calls through CoroutinesRoom.execute,
 * and the read can be cancelled through its CancellationSignal.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the single-row `playback_state` table, keyed 'current'.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaybackStateDao_Impl implements PlaybackStateDao {
  private final RoomDatabase __db;

  // Created once with the database and reused by every upsert, so its query and its bind order
  // must agree.
  private final EntityInsertionAdapter<PlaybackStateEntity> __insertionAdapterOfPlaybackStateEntity;

  public PlaybackStateDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfPlaybackStateEntity = new EntityInsertionAdapter<PlaybackStateEntity>(db) {
      @Override
      public String createQuery() {
        // Replacing on conflict means a second write under the same id overwrites playlist, index,
        // position and time together, with nothing merged.
        return "INSERT OR REPLACE INTO `playback_state` (`id`,`playlistId`,`currentIndex`,`positionMs`,`updatedAt`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PlaybackStateEntity entity) {
        statement.bindString(1, entity.getId());
        // A null playlistId is stored as SQL NULL and comes back as null from get.
        if (entity.getPlaylistId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPlaylistId());
        }
        // currentIndex is an Int widened to a long here and read back with getInt, so its values
        // stay within Int range.
        statement.bindLong(3, entity.getCurrentIndex());
        statement.bindLong(4, entity.getPositionMs());
        statement.bindLong(5, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object upsert(final PlaybackStateEntity state, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A throw from insert skips setTransactionSuccessful, so endTransaction rolls the replace
        // back and the previous row remains.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlaybackStateEntity.insert(state);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final Continuation $completion) {
    final String _sql = "SELECT * FROM playback_state WHERE id = 'current'";
    // No arguments are bound because the id 'current' is fixed in the SQL, so state saved under
    // any other id is not read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlaybackStateEntity>() {
      @Override
      public PlaybackStateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so a missing column fails loudly instead of reading the
          // wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfCurrentIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "currentIndex");
          final int _cursorIndexOfPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "positionMs");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final PlaybackStateEntity _result;
          // Only the first row is read, and with no 'current' row the result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpPlaylistId = _cursor.isNull(_cursorIndexOfPlaylistId) ? null : _cursor.getString(_cursorIndexOfPlaylistId);
            _result = new PlaybackStateEntity(_cursor.getString(_cursorIndexOfId), _tmpPlaylistId, _cursor.getInt(_cursorIndexOfCurrentIndex), _cursor.getLong(_cursorIndexOfPositionMs), _cursor.getLong(_cursorIndexOfUpdatedAt));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing in finally returns the pooled statement even when reading a column throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
