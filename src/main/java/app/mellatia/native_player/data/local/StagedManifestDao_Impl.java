/*
 * Implements the staged-manifest DAO on Room, where every read and fixed update targets the row
 * whose id is the literal 'staging'. Each operation goes through CoroutinesRoom.execute, so
 * callers suspend while the database work runs. The three fixed-SQL writes reuse cached statements
 * that are acquired, bound, executed inside an explicit transaction and then released. upsert
 * writes a whole entity through the paired insertion and update adapters built in the constructor.
 * getStaging reads that single row back, or yields null when it is absent.
 */
package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.DBUtil;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class StagedManifestDao_Impl implements StagedManifestDao {
   /**
    * Each cached statement is compiled once and handed out by acquire; every method releases it in
    * a finally block so the next call can reuse it even after a failed execute.
    */
   private final SharedSQLiteStatement __preparedStmtOfClear;
   private final SharedSQLiteStatement __preparedStmtOfUpdateState;
   private final SharedSQLiteStatement __preparedStmtOfUpdateVerifiedAssets;
   /**
    * Pairs the insertion adapter with the update adapter so upsert can fall back from one to the
    * other.
    */
   private final EntityUpsertionAdapter __upsertionAdapterOfStagedManifestEntity;
   private final RoomDatabase __db;

public StagedManifestDao_Impl(RoomDatabase __db) {
      super();
      this.__db = __db;
      // Deleting when no 'staging' row exists affects zero rows and raises no error.
      this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM staged_manifest WHERE id = 'staging'";
         }
      };
      this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Placeholder 1 is the state text and placeholder 2 is the progress value, in the
            // order updateState binds them.
            return "UPDATE staged_manifest SET state = ?, progress = ? WHERE id = 'staging'";
         }
      };
      this.__preparedStmtOfUpdateVerifiedAssets = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE staged_manifest SET verifiedAssets = ? WHERE id = 'staging'";
         }
      };
      // Inserts the row, or updates it when it already exists.
      this.__upsertionAdapterOfStagedManifestEntity = new EntityUpsertionAdapter<>(
         new StagedManifestInsertionAdapter(this, __db), new StagedManifestUpdateAdapter(this, __db)
      );
   }

   /**
    * Empty because every column maps directly to a String, float or long, so no type converters
    * are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object clear(Continuation $completion) {
      // The true flag asks Room to run the callable in a transaction; the explicit begin/end
      // inside adds the commit-or-rollback step around the single statement.
      return CoroutinesRoom.execute(
         this.__db, true,
         new Callable<Unit>() {
            @Override
            public Unit call() {
               SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
               Unit _result;
               try {
                  __db.beginTransaction();
                  // endTransaction rolls the work back unless setTransactionSuccessful was
                  // reached, so a throwing delete leaves the table unchanged.
                  try {
                     _stmt.executeUpdateDelete();
                     __db.setTransactionSuccessful();
                     _result = Unit.INSTANCE;
                  } finally {
                     __db.endTransaction();
                  }
               } finally {
                  __preparedStmtOfClear.release(_stmt);
               }
               return _result;
            }
         },
         $completion
      );
   }

   @Override
   public Object getStaging(Continuation $completion) {
      // Takes zero bind arguments because the id is a literal in the SQL; the cancellation signal
      // lets a cancelled coroutine stop the read.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM staged_manifest WHERE id = 'staging'", 0);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(
         this.__db, false,
         _cancellationSignal,
         new Callable<StagedManifestEntity>() {
            @Override
            public StagedManifestEntity call() {
               Cursor _cursor = DBUtil.query(StagedManifestDao_Impl.this.__db, _statement, false, null);

               StagedManifestEntity _result;
               try {
                  // Columns are located by name rather than position, and a missing column throws,
                  // so a schema change that renames one fails here instead of reading the wrong
                  // data.
                  int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                  int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
                  int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                  int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                  int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
                  int _cursorIndexOfVerifiedAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "verifiedAssets");
                  int _cursorIndexOfFailedAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAssets");
                  int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                  // Only the first row is read; with no 'staging' row the result is null.
                  if (_cursor.moveToFirst()) {
                     String _tmpId = _cursor.getString(_cursorIndexOfId);
                     String _tmpJson = _cursor.getString(_cursorIndexOfJson);
                     String _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                     String _tmpState = _cursor.getString(_cursorIndexOfState);
                     float _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
                     String _tmpVerifiedAssets = _cursor.getString(_cursorIndexOfVerifiedAssets);
                     String _tmpFailedAssets = _cursor.getString(_cursorIndexOfFailedAssets);
                     long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                     _result = new StagedManifestEntity(
                        _tmpId,
                        _tmpJson,
                        _tmpVersion,
                        _tmpState,
                        _tmpProgress,
                        _tmpVerifiedAssets,
                        _tmpFailedAssets,
                        _tmpCreatedAt
                     );
                  } else {
                     _result = null;
                  }
               } finally {
                  // Closing the cursor and releasing the pooled query in finally returns both even
                  // when reading a column throws.
                  _cursor.close();
                  _statement.release();
               }

               return _result;
            }
         },
         $completion
      );
   }

   @Override
   public Object updateState(String state, float progress, Continuation $completion) {
      return CoroutinesRoom.execute(
         this.__db, true,
         new Callable<Unit>() {
            @Override
            public Unit call() {
               SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
               _stmt.bindString(1, state);
               // The float progress widens to a double for binding; for example 0.25f binds as
               // 0.25.
               _stmt.bindDouble(2, progress);
               Unit _result;
               try {
                  __db.beginTransaction();
                  try {
                     // When no 'staging' row exists this updates zero rows and the call still
                     // completes normally.
                     _stmt.executeUpdateDelete();
                     __db.setTransactionSuccessful();
                     _result = Unit.INSTANCE;
                  } finally {
                     __db.endTransaction();
                  }
               } finally {
                  __preparedStmtOfUpdateState.release(_stmt);
               }
               return _result;
            }
         },
         $completion
      );
   }

   @Override
   public Object updateVerifiedAssets(String verified, Continuation $completion) {
      return CoroutinesRoom.execute(
         this.__db, true,
         new Callable<Unit>() {
            @Override
            public Unit call() {
               SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVerifiedAssets.acquire();
               // The verified string is written unchanged into verifiedAssets; state, progress and
               // the other columns of the row are left untouched.
               _stmt.bindString(1, verified);
               Unit _result;
               try {
                  __db.beginTransaction();
                  try {
                     _stmt.executeUpdateDelete();
                     __db.setTransactionSuccessful();
                     _result = Unit.INSTANCE;
                  } finally {
                     __db.endTransaction();
                  }
               } finally {
                  __preparedStmtOfUpdateVerifiedAssets.release(_stmt);
               }
               return _result;
            }
         },
         $completion
      );
   }

   @Override
   public Object upsert(StagedManifestEntity staged, Continuation $completion) {
      return CoroutinesRoom.execute(
         this.__db, true,
         new Callable<Unit>() {
            @Override
            public Unit call() {
               __db.beginTransaction();
               try {
                  // Running the adapter inside this transaction means the insert attempt and any
                  // fallback update commit together or roll back together.
                  __upsertionAdapterOfStagedManifestEntity.upsert(staged);
                  __db.setTransactionSuccessful();
                  return Unit.INSTANCE;
               } finally {
                  __db.endTransaction();
               }
            }
         },
         $completion
      );
   }
}
