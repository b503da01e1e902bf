/*
 * Stores and reads OTA update state in the ota_state table. upsert runs on Room's transaction
 * executor and hands the entity to an upsertion adapter that pairs an INSERT statement with an
 * UPDATE statement matched on id. get reads back only the row whose id is 'current' and maps its
 * eight columns into an OtaStateEntity, or yields null when that row does not exist. Both methods
 * are suspend functions seen from Java: they take a Continuation and return whatever
 * CoroutinesRoom.execute returns.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation", "KotlinInternal", "KotlinInternalInJava", "cast", "ClassNameShadowing"})
public final class OtaStateDao_Impl implements OtaStateDao {
  // Database used for every query and transaction in this DAO; the same instance is handed to both
  // statement adapters.
  private final RoomDatabase __db;

  // Room's upsertion adapter tries the insert adapter first and falls back to the update adapter
  // when the insert hits a unique-key conflict on id.
  private final EntityUpsertionAdapter<OtaStateEntity> __upsertionAdapterOfOtaStateEntity;

  public OtaStateDao_Impl(final RoomDatabase db) {
    this.__db = db;
    // Both adapters get this DAO and the same database, so their statements run on the connection
    // that upsert's transaction opened.
    this.__upsertionAdapterOfOtaStateEntity = new EntityUpsertionAdapter<OtaStateEntity>(new OtaStateInsertionAdapter(this, db), new OtaStateUpdateAdapter(this, db));
  }

  @Override
  public Object upsert(final OtaStateEntity state, final Continuation $completion) {
    // The true flag makes Room run the callable as a write on its transaction executor rather than
    // on the query executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if upsert returns normally; endTransaction in
        // the finally block then commits, and otherwise rolls back so a failed upsert leaves the
        // row unchanged.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfOtaStateEntity.upsert(state);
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
    // The id is fixed in the SQL, so the statement is acquired with zero bind arguments.
    final String _sql = "SELECT * FROM ota_state WHERE id = 'current'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Gives Room a handle to abort the read when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means no transaction: this is a single read on the query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OtaStateEntity>() {
      @Override
      public OtaStateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so a changed column order in the table still maps
          // correctly; a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVersion");
          final int _cursorIndexOfPreviousVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "previousVersion");
          final int _cursorIndexOfPendingApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingApkPath");
          final int _cursorIndexOfPendingChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingChecksum");
          final int _cursorIndexOfRollbackApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rollbackApkPath");
          final int _cursorIndexOfLastCheckAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final OtaStateEntity _result;
          // Only the first row is read; when the table has no 'current' row the result is null
          // rather than an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCurrentVersion;
            _tmpCurrentVersion = _cursor.getString(_cursorIndexOfCurrentVersion);
            final String _tmpPreviousVersion;
            // The four nullable text columns are checked with isNull first; id and currentVersion
            // are read straight, because the entity treats them as always present.
            if (_cursor.isNull(_cursorIndexOfPreviousVersion)) {
              _tmpPreviousVersion = null;
            } else {
              _tmpPreviousVersion = _cursor.getString(_cursorIndexOfPreviousVersion);
            }
            final String _tmpPendingApkPath;
            if (_cursor.isNull(_cursorIndexOfPendingApkPath)) {
              _tmpPendingApkPath = null;
            } else {
              _tmpPendingApkPath = _cursor.getString(_cursorIndexOfPendingApkPath);
            }
            final String _tmpPendingChecksum;
            if (_cursor.isNull(_cursorIndexOfPendingChecksum)) {
              _tmpPendingChecksum = null;
            } else {
              _tmpPendingChecksum = _cursor.getString(_cursorIndexOfPendingChecksum);
            }
            final String _tmpRollbackApkPath;
            if (_cursor.isNull(_cursorIndexOfRollbackApkPath)) {
              _tmpRollbackApkPath = null;
            } else {
              _tmpRollbackApkPath = _cursor.getString(_cursorIndexOfRollbackApkPath);
            }
            // Timestamps are stored as integer columns and read back as long.
            final long _tmpLastCheckAt;
            _tmpLastCheckAt = _cursor.getLong(_cursorIndexOfLastCheckAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new OtaStateEntity(_tmpId,_tmpCurrentVersion,_tmpPreviousVersion,_tmpPendingApkPath,_tmpPendingChecksum,_tmpRollbackApkPath,_tmpLastCheckAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled statement are freed on every path, including when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // This DAO needs no type converters, so Room receives an empty list.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
