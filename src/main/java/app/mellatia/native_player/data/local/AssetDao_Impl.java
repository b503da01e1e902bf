/*
 * Runs every read and write on the cached_assets table for coroutine callers. Each method wraps
 * its SQL in a Callable that CoroutinesRoom.execute runs, and the caller suspends until it
 * finishes. Writes run inside a transaction, so a failure part way rolls back. Reads go through
 * queryAssets, which maps rows to CachedAssetEntity, or through a single-value reader. Fixed
 * statements are prepared once in the constructor and borrowed on each call; the two list-based
 * methods build their SQL per call, with one placeholder per id.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the `cached_assets` table: one row per downloaded asset, ordered by lastUsed for
 * LRU eviction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssetDao_Impl implements AssetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedAssetEntity> __insertionAdapterOfCachedAssetEntity;

  private final EntityDeletionOrUpdateAdapter<CachedAssetEntity> __deletionAdapterOfCachedAssetEntity;

  // Shared statements are compiled once and lent out by acquire(). Each method must release its
  // statement when done so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfTouchAsset;

  private final SharedSQLiteStatement __preparedStmtOfMarkVerified;

  public AssetDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfCachedAssetEntity = new EntityInsertionAdapter<CachedAssetEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a key conflict into a replacement of the whole row. So upsert also sets
        // lastUsed and verified to the entity's values rather than keeping the stored ones.
        return "INSERT OR REPLACE INTO `cached_assets` (`assetId`,`url`,`localPath`,`checksum`,`fileSize`,`lastUsed`,`downloadedAt`,`verified`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CachedAssetEntity entity) {
        statement.bindString(1, entity.getAssetId());
        statement.bindString(2, entity.getUrl());
        statement.bindString(3, entity.getLocalPath());
        // checksum is the only nullable column written here, and bindString rejects null, so a
        // missing checksum needs bindNull.
        if (entity.getChecksum() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getChecksum());
        }
        statement.bindLong(5, entity.getFileSize());
        statement.bindLong(6, entity.getLastUsed());
        statement.bindLong(7, entity.getDownloadedAt());
        // SQLite has no boolean, so verified is stored as 1 or 0, and queryAssets reads any
        // nonzero value back as true.
        statement.bindLong(8, entity.getVerified() ? 1 : 0);
      }
    };
    this.__deletionAdapterOfCachedAssetEntity = new EntityDeletionOrUpdateAdapter<CachedAssetEntity>(db) {
      @Override
      public String createQuery() {
        // Only assetId is bound, so the rest of the entity passed to delete() is ignored. An id
        // with no row deletes nothing and raises no error.
        return "DELETE FROM `cached_assets` WHERE `assetId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CachedAssetEntity entity) {
        statement.bindString(1, entity.getAssetId());
      }
    };
    this.__preparedStmtOfTouchAsset = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE cached_assets SET lastUsed = ? WHERE assetId = ?";
      }
    };
    this.__preparedStmtOfMarkVerified = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE cached_assets SET verified = 1 WHERE assetId = ?";
      }
    };
  }

  @Override
  public Object upsert(final CachedAssetEntity entity, final Continuation $completion) {
    // The true flag has Room run this work as a write transaction, away from the calling
    // coroutine's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if insert returns. If insert throws,
        // endTransaction in finally rolls the write back and the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCachedAssetEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final CachedAssetEntity entity, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfCachedAssetEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object touchAsset(final String assetId, final long accessedAt, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens and released in the outer finally,
        // so it returns to the pool even when the update fails. An id with no row updates nothing
        // and raises no error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfTouchAsset.acquire();
        _stmt.bindLong(1, accessedAt);
        _stmt.bindString(2, assetId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfTouchAsset.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markVerified(final String assetId, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // In this DAO, verified is set to 1 only here. The only way to store false is an upsert
        // with an entity whose verified is false.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkVerified.acquire();
        _stmt.bindString(1, assetId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkVerified.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOrphans(final List<String> assetIds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is rebuilt on each call with one placeholder per id. For ["a", "b"] it reads NOT
        // IN (?,?) and removes every row whose id is neither. An empty list gives NOT IN (), which
        // SQLite accepts and which matches every row, so the table is emptied. A list longer than
        // SQLite's host-parameter limit fails at compileStatement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM cached_assets WHERE assetId NOT IN (");
        StringUtil.appendPlaceholders(_stringBuilder, assetIds.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (String _item : assetIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllSortedByLru(final Continuation $completion) {
    // Ascending lastUsed puts the least recently used asset first. Rows with equal lastUsed come
    // back in no set order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cached_assets ORDER BY lastUsed ASC", 0);
    return queryAssets(_statement, false, $completion);
  }

  @Override
  public Object getByAssetId(final String assetId, final Continuation $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cached_assets WHERE assetId = ?", 1);
    _statement.bindString(1, assetId);
    // With single set, queryAssets returns the first matching row, or null when none matches.
    return queryAssets(_statement, true, $completion);
  }

  // Serves both row queries: with single false it returns the whole list, and with single true
  // only the first row or null. Column indexes are looked up by name once per query, so the column
  // order of SELECT * does not matter, and a missing column throws.
  private Object queryAssets(final RoomSQLiteQuery _statement, final boolean single, final Continuation $completion) {
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means no transaction is opened. The CancellationSignal lets cancelling the calling
    // coroutine cancel the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsed");
          final int _cursorIndexOfDownloadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAt");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          // Sized from getCount so the list does not have to grow while rows are read.
          final List<CachedAssetEntity> _result = new ArrayList<CachedAssetEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpChecksum = _cursor.isNull(_cursorIndexOfChecksum) ? null : _cursor.getString(_cursorIndexOfChecksum);
            _result.add(new CachedAssetEntity(_cursor.getString(_cursorIndexOfAssetId), _cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfLocalPath), _tmpChecksum, _cursor.getLong(_cursorIndexOfFileSize), _cursor.getLong(_cursorIndexOfLastUsed), _cursor.getLong(_cursorIndexOfDownloadedAt), _cursor.getInt(_cursorIndexOfVerified) != 0));
          }
          if (single) {
            return _result.isEmpty() ? null : _result.get(0);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released even on failure. After release the
          // statement goes back to Room's pool and must not be used again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getTotalCacheSize(final Continuation $completion) {
    // COALESCE turns the NULL that SUM gives on an empty table into 0, so the result is never
    // null. Rows with fileSize 100 and 250 give 350; no rows give 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COALESCE(SUM(fileSize), 0) FROM cached_assets", 0);
    return queryCount(_statement, $completion);
  }

  @Override
  public Object countVerified(final List<String> assetIds, final Continuation<? super Integer> $completion) {
    // Counts rows whose assetId is in the list; the verified column is not read, so this is how
    // many of the ids have a row at all. A duplicated id is not counted twice, since each row
    // counts once. An empty list gives IN (), which matches nothing, so the result is 0. The ids
    // are bound here, on the caller's thread, before the query runs.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM cached_assets WHERE assetId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, assetIds.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), assetIds.size());
    int _argIndex = 1;
    for (String _item : assetIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row, so the 0 fallback is only a guard.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private Object queryCount(final RoomSQLiteQuery _statement, final Continuation $completion) {
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // With the COALESCE query one row always comes back; the 0L covers a cursor that has
          // none.
          return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed, because every column maps directly to a string, a number or a
  // boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
