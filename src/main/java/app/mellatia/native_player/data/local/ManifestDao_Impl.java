/*
 * Implements ManifestDao over the given RoomDatabase. upsert writes through a prepared INSERT OR
 * REPLACE inside a transaction, and getCurrent runs a fixed query and maps its first row to a
 * CachedManifestEntity. Both run as suspend calls through CoroutinesRoom.execute: the write is
 * flagged as a transaction, and the read can be cancelled.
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
 * Room DAO for the single-row `cached_manifest` table, keyed 'current'.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ManifestDao_Impl implements ManifestDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every upsert.
  private final EntityInsertionAdapter<CachedManifestEntity> __insertionAdapterOfCachedManifestEntity;

  public ManifestDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfCachedManifestEntity = new EntityInsertionAdapter<CachedManifestEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes a row that conflicts on a unique or primary key before inserting, so
        // writing id 'current' twice leaves one row holding the second write's values.
        return "INSERT OR REPLACE INTO `cached_manifest` (`id`,`json`,`version`,`updatedAt`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CachedManifestEntity entity) {
        // Positions 1 to 4 follow the column order in the query above, so changing the column list
        // means changing these indices too.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getJson());
        statement.bindString(3, entity.getVersion());
        statement.bindLong(4, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object upsert(final CachedManifestEntity manifest, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
        // block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCachedManifestEntity.insert(manifest);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCurrent(final Continuation $completion) {
    final String _sql = "SELECT * FROM cached_manifest WHERE id = 'current'";
    // No arguments are bound, since the id is a literal in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CachedManifestEntity>() {
      @Override
      public CachedManifestEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws if the result lacks a column, rather than reading a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final CachedManifestEntity _result;
          // With no 'current' row the result is null, and a row stored under any other id is never
          // returned here.
          if (_cursor.moveToFirst()) {
            _result = new CachedManifestEntity(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfJson), _cursor.getString(_cursorIndexOfVersion), _cursor.getLong(_cursorIndexOfUpdatedAt));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the statement to Room's pool, so it must not be used after this.
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
