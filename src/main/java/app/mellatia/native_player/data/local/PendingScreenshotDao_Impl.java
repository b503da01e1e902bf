/*
 * Implements PendingScreenshotDao over one RoomDatabase, using an insertion adapter and two
 * reusable update statements built in the constructor. insert, markUploaded and cleanUploaded run
 * as write transactions through CoroutinesRoom.execute. The two one-argument statements share
 * executeShared, which binds a single long and runs the statement. getPending and getPendingCount
 * read only rows whose uploaded flag is 0. A row therefore drops out of both once markUploaded
 * sets it, and cleanUploaded later deletes it once it is older than the cutoff.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the `pending_screenshots` queue: captures are appended, read oldest first, marked
 * uploaded, and the uploaded ones cleaned after a cutoff.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingScreenshotDao_Impl implements PendingScreenshotDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingScreenshotEntity> __insertionAdapterOfPendingScreenshotEntity;

  // Reused by markUploaded across calls instead of compiling the UPDATE each time.
  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  private final SharedSQLiteStatement __preparedStmtOfCleanUploaded;

  public PendingScreenshotDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfPendingScreenshotEntity = new EntityInsertionAdapter<PendingScreenshotEntity>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when id is 0, which lets the table choose the id, while any
        // other id is stored as given. OR ABORT makes a conflicting insert fail with an exception.
        return "INSERT OR ABORT INTO `pending_screenshots` (`id`,`filePath`,`thumbPath`,`metaJson`,`capturedAt`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PendingScreenshotEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFilePath());
        // thumbPath and metaJson may be null and are stored as SQL NULL, and getPending maps NULL
        // back to null.
        if (entity.getThumbPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getThumbPath());
        }
        if (entity.getMetaJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMetaJson());
        }
        statement.bindLong(5, entity.getCapturedAt());
        // The flag is stored as 1 or 0, the values that the UPDATE, the DELETE and the pending
        // queries test.
        statement.bindLong(6, entity.getUploaded() ? 1 : 0);
      }
    };
    this.__preparedStmtOfMarkUploaded = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE pending_screenshots SET uploaded = 1 WHERE id = ?";
      }
    };
    this.__preparedStmtOfCleanUploaded = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Only rows already uploaded and captured strictly before the cutoff are deleted. With
        // before = 1000, an uploaded row at 999 is deleted, one at 1000 stays, and a pending row
        // stays at any age.
        return "DELETE FROM pending_screenshots WHERE uploaded = 1 AND capturedAt < ?";
      }
    };
  }

  @Override
  public Object insert(final PendingScreenshotEntity screenshot, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPendingScreenshotEntity.insert(screenshot);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markUploaded(final long id, final Continuation $completion) {
    // An id that matches no row updates nothing and raises no error.
    return executeShared(__preparedStmtOfMarkUploaded, id, $completion);
  }

  @Override
  public Object cleanUploaded(final long before, final Continuation $completion) {
    return executeShared(__preparedStmtOfCleanUploaded, before, $completion);
  }

  // Runs a shared statement with one placeholder as a write transaction: it binds arg, executes,
  // commits, then hands the statement back for reuse even if execution fails.
  private Object executeShared(final SharedSQLiteStatement shared, final long arg, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = shared.acquire();
        _stmt.bindLong(1, arg);
        try {
          __db.beginTransaction();
          try {
            // The affected row count is discarded, so callers cannot tell whether any row changed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing in the outer finally frees the statement whether the transaction commits or
          // rolls back.
          shared.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getPending(final int limit, final Continuation $completion) {
    // Returns the oldest captures first, at most limit rows. A limit of 0 yields an empty list,
    // and in SQLite a negative limit means no bound.
    final String _sql = "SELECT * FROM pending_screenshots WHERE uploaded = 0 ORDER BY capturedAt ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingScreenshotEntity>>() {
      @Override
      public List<PendingScreenshotEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
          final int _cursorIndexOfMetaJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metaJson");
          final int _cursorIndexOfCapturedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "capturedAt");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          // Sized from the cursor's row count, so the list does not grow while filling.
          final List<PendingScreenshotEntity> _result = new ArrayList<PendingScreenshotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpThumbPath = _cursor.isNull(_cursorIndexOfThumbPath) ? null : _cursor.getString(_cursorIndexOfThumbPath);
            final String _tmpMetaJson = _cursor.isNull(_cursorIndexOfMetaJson) ? null : _cursor.getString(_cursorIndexOfMetaJson);
            // Every row here passed uploaded = 0, so the flag reads false, although any nonzero
            // value would map to true.
            _result.add(new PendingScreenshotEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfFilePath), _tmpThumbPath, _tmpMetaJson, _cursor.getLong(_cursorIndexOfCapturedAt), _cursor.getInt(_cursorIndexOfUploaded) != 0));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPendingCount(final Continuation $completion) {
    final String _sql = "SELECT COUNT(*) FROM pending_screenshots WHERE uploaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) without GROUP BY always yields one row, and the 0 fallback covers a cursor
          // with none.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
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
