/*
 * Keeps a queue of JSON entries in pending_pop. insert adds one entry, getPending returns up to
 * limit entries ordered oldest first by createdAt, count reports how many rows are queued, and
 * delete removes a list of entries by id. Because deletion matches on id alone, a batch read by
 * getPending can later be passed straight to delete. Writes run in transactions on Room's
 * transaction executor, while the two reads run outside a transaction and can be cancelled with
 * the calling coroutine.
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
public final class PendingPopDao_Impl implements PendingPopDao {
  private final RoomDatabase __db;

  // Insert adapter whose SQL turns an id of 0 into NULL, so new rows get their key from the
  // database.
  private final EntityInsertionAdapter<PendingPopEntity> __insertionAdapterOfPendingPopEntity;

  // Delete adapter that matches rows on id only.
  private final EntityDeletionOrUpdateAdapter<PendingPopEntity> __deletionAdapterOfPendingPopEntity;

  public PendingPopDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfPendingPopEntity = new PendingPopInsertionAdapter(this, db);
    this.__deletionAdapterOfPendingPopEntity = new PendingPopDeletionAdapter(this, db);
  }

  @Override
  public Object insert(final PendingPopEntity entry, final Continuation $completion) {
    // The true flag routes this write to Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Any exception skips setTransactionSuccessful, so endTransaction rolls the insert back.
          __insertionAdapterOfPendingPopEntity.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final List<PendingPopEntity> entries,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // One DELETE per entity in a single transaction, so the batch is removed all together or
          // not at all; an empty list or unknown ids delete nothing.
          __deletionAdapterOfPendingPopEntity.handleMultiple(entries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPending(final int limit,
      final Continuation $completion) {
    // Oldest first by createdAt; for example, limit 20 returns at most the 20 earliest rows, and
    // in SQLite a negative limit removes the cap.
    final String _sql = "SELECT * FROM pending_pop ORDER BY createdAt ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the int limit as a long into placeholder 1.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingPopEntity>>() {
      @Override
      public List<PendingPopEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The list is sized to the row count; an empty queue yields an empty list.
          final List<PendingPopEntity> _result = new ArrayList<PendingPopEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingPopEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpJson;
            _tmpJson = _cursor.getString(_cursorIndexOfJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new PendingPopEntity(_tmpId,_tmpJson,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor and statement are freed on every path.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation $completion) {
    // COUNT(*) returns a single row even on an empty table, so the result is 0 rather than null.
    final String _sql = "SELECT COUNT(*) FROM pending_pop";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The 0 fallback covers a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // The count is the only column, at index 0.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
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
