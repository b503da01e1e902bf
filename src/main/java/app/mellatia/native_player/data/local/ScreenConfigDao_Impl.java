/*
 * Implements ScreenConfigDao. set writes a key/value pair through a prepared INSERT OR REPLACE
 * inside a write transaction, and get selects the single value column for a bound key. Both run as
 * suspend calls through CoroutinesRoom.execute, the read with a CancellationSignal.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the `screen_config` key/value table. set replaces the value stored under a key.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScreenConfigDao_Impl implements ScreenConfigDao {
  private final RoomDatabase __db;

  // Reused for every set.
  private final EntityInsertionAdapter<ScreenConfigEntity> __insertionAdapterOfScreenConfigEntity;

  public ScreenConfigDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfScreenConfigEntity = new EntityInsertionAdapter<ScreenConfigEntity>(db) {
      @Override
      public String createQuery() {
        // When a row already conflicts with the written key, that row is replaced, so the last set
        // for a key wins.
        return "INSERT OR REPLACE INTO `screen_config` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ScreenConfigEntity entity) {
        statement.bindString(1, entity.getKey());
        statement.bindString(2, entity.getValue());
      }
    };
  }

  @Override
  public Object set(final ScreenConfigEntity config, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfScreenConfigEntity.insert(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final String key, final Continuation $completion) {
    // The column is quoted with backticks because KEY is an SQL keyword.
    final String _sql = "SELECT value FROM screen_config WHERE `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The key is bound as a parameter, not spliced into the SQL.
    _statement.bindString(1, key);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // An absent key and a NULL value both give null, so callers cannot tell them apart.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement goes back to Room's pool after each read, including when the read
          // throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, since this DAO binds and reads only plain strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
