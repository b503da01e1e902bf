package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import g5.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.scheduling.g0_2;

import u4.i_2;

import z4.e_2;

/**
 * Room DAO for the pending_pop queue: rows are appended, read oldest first in batches, counted,
 * and deleted by id.
 */
@SuppressWarnings({"unchecked", "deprecation", "KotlinInternal", "KotlinInternalInJava", "cast", "ClassNameShadowing"})
public final class PendingPopDao_Impl implements PendingPopDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingPopEntity> __insertionAdapterOfPendingPopEntity;

  private final EntityDeletionOrUpdateAdapter<PendingPopEntity> __deletionAdapterOfPendingPopEntity;

  public PendingPopDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfPendingPopEntity = new PendingPopInsertionAdapter(this, db);
    this.__deletionAdapterOfPendingPopEntity = new PendingPopDeletionAdapter(this, db);
  }

  @Override
  public Object insert(final PendingPopEntity entry, final e_2 $completion) {
    return CoroutinesRoom.c(__db, new Callable<i_2>() {
      @Override
      public i_2 call() throws Exception {
        // The insert runs in its own transaction and is rolled back by endTransaction if it
        // throws.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPendingPopEntity.insert(entry);
          __db.setTransactionSuccessful();
          return i_2.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final List<PendingPopEntity> entries,
      final e_2 $completion) {
    return CoroutinesRoom.c(__db, new Callable<i_2>() {
      @Override
      public i_2 call() throws Exception {
        // The whole list is deleted atomically. An empty list commits nothing, and ids with no row
        // are skipped without error.
        __db.beginTransaction();
        try {
          __deletionAdapterOfPendingPopEntity.handleMultiple(entries);
          __db.setTransactionSuccessful();
          return i_2.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPending(final int limit,
      final e_2 $completion) {
    // Rows come oldest first by createdAt. In SQLite a negative LIMIT means no limit, and 0
    // returns an empty list.
    final String _sql = "SELECT * FROM pending_pop ORDER BY createdAt ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a0(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.b(__db, _cancellationSignal, new Callable<List<PendingPopEntity>>() {
      @Override
      public List<PendingPopEntity> call() throws Exception {
        final Cursor _cursor = g0_2.a0(__db, _statement);
        try {
          final int _cursorIndexOfId = j_2.R(_cursor, "id");
          final int _cursorIndexOfJson = j_2.R(_cursor, "json");
          final int _cursorIndexOfCreatedAt = j_2.R(_cursor, "createdAt");
          // The list is presized from the row count and is returned empty, never null, when no
          // rows match.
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
          // The cursor and statement are freed in finally even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(final e_2 $completion) {
    // COUNT(*) always returns exactly one row, and it is 0 when the table is empty.
    final String _sql = "SELECT COUNT(*) FROM pending_pop";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a0(0, _sql);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.b(__db, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = g0_2.a0(__db, _statement);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // This branch only runs if the cursor yields no row; it keeps the result non-null.
            _result = 0;
          }
          return _result;
        } finally {
          // Freeing happens in finally so a failed read still closes the cursor.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
