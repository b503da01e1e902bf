/*
 * Keeps a queue of JSON log entries in pending_logs. insert adds one entry, getPending returns up
 * to limit entries oldest first by createdAt, and delete removes a list of entries by id. Because
 * deletion matches on id alone, entities returned by getPending can be passed back to delete once
 * they are no longer needed. Writes run in transactions on Room's transaction executor, while
 * reads run outside a transaction and can be cancelled with the calling coroutine.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation", "KotlinInternal", "KotlinInternalInJava", "cast", "ClassNameShadowing"})
public final class PendingLogDao_Impl implements PendingLogDao {
  private final RoomDatabase __db;

  // Insert adapter whose SQL turns an id of 0 into NULL, so new entries get their key from the
  // database.
  private final EntityInsertionAdapter<PendingLogEntity> __insertionAdapterOfPendingLogEntity;

  // Delete adapter that matches rows on id only.
  private final EntityDeletionOrUpdateAdapter<PendingLogEntity> __deletionAdapterOfPendingLogEntity;

  public PendingLogDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfPendingLogEntity = new PendingLogInsertionAdapter(this, db);
    this.__deletionAdapterOfPendingLogEntity = new PendingLogDeletionAdapter(this, db);
  }

  @Override
  public Object insert(final PendingLogEntity entry, final Continuation $completion) {
    // Write path: the true flag sends the callable to Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, the transaction is never marked successful, and endTransaction
          // rolls it back.
          __insertionAdapterOfPendingLogEntity.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final List<PendingLogEntity> entries,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs one DELETE per entity inside a single transaction, so either the whole batch is
          // removed or none of it is; an empty list deletes nothing, and ids not in the table are
          // skipped without error.
          __deletionAdapterOfPendingLogEntity.handleMultiple(entries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPending(final int limit, final Continuation $completion) {
    // Oldest first; with limit 50 at most the 50 smallest createdAt rows are returned, and in
    // SQLite a negative limit means no upper bound.
    final String _sql = "SELECT * FROM pending_logs ORDER BY createdAt ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is bound as a long into the only placeholder.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingLogEntity>>() {
      @Override
      public List<PendingLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The list is sized to the row count up front; an empty table yields an empty list, not
          // null.
          final List<PendingLogEntity> _result = new ArrayList<PendingLogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpJson;
            _tmpJson = _cursor.getString(_cursorIndexOfJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new PendingLogEntity(_tmpId,_tmpJson,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Frees the cursor and returns the pooled statement even if reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed, so Room receives an empty list.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
