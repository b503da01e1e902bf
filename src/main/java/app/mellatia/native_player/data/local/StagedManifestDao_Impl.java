package app.mellatia.native_player.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import g5.j_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import db.sqlite.h_2;

import app.scheduling.g0_2;

import u4.i_2;

import z4.e_2;

/**
 * Every query in this DAO is fixed to the row whose id is 'staging', so the table acts as one
 * staged-manifest slot and callers never pass a key.
 */
public final class StagedManifestDao_Impl implements StagedManifestDao {
   private final SharedSQLiteStatement __preparedStmtOfClear;
   private final SharedSQLiteStatement __preparedStmtOfUpdateState;
   private final SharedSQLiteStatement __preparedStmtOfUpdateVerifiedAssets;
   private final EntityUpsertionAdapter __upsertionAdapterOfStagedManifestEntity;
   private final RoomDatabase __db;

public StagedManifestDao_Impl(RoomDatabase __db) {
      super();
      this.__db = __db;
      // Shared statements are compiled once and reused across calls, so each acquire must be
      // matched by a release.
      this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM staged_manifest WHERE id = 'staging'";
         }
      };
      this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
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

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object clear(e_2 $completion) {
      return CoroutinesRoom.c(
         this.__db,
         new Callable<i_2>() {
            @Override
            public i_2 call() {
               h_2 _stmt = __preparedStmtOfClear.acquire();
               i_2 _result;
               try {
                  // The delete runs in its own transaction; if it throws, setTransactionSuccessful
                  // is skipped and endTransaction rolls the delete back.
                  __db.beginTransaction();
                  try {
                     _stmt.o();
                     __db.setTransactionSuccessful();
                     _result = i_2.a;
                  } finally {
                     __db.endTransaction();
                  }
               } finally {
                  // Released in the outer finally so the shared statement goes back even when the
                  // transaction fails.
                  __preparedStmtOfClear.release(_stmt);
               }
               return _result;
            }
         },
         $completion
      );
   }

   @Override
   public Object getStaging(e_2 $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.a0(0, "SELECT * FROM staged_manifest WHERE id = 'staging'");
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.b(
         this.__db,
         _cancellationSignal,
         new Callable<StagedManifestEntity>() {
            @Override
            public StagedManifestEntity call() {
               Cursor _cursor = g0_2.a0(StagedManifestDao_Impl.this.__db, _statement);

               StagedManifestEntity _entity;
               try {
                  int _cursorIndexOfId = j_2.R(_cursor, "id");
                  int _cursorIndexOfJson = j_2.R(_cursor, "json");
                  int _cursorIndexOfVersion = j_2.R(_cursor, "version");
                  int _cursorIndexOfState = j_2.R(_cursor, "state");
                  int _cursorIndexOfProgress = j_2.R(_cursor, "progress");
                  int _cursorIndexOfVerifiedAssets = j_2.R(_cursor, "verifiedAssets");
                  int _cursorIndexOfFailedAssets = j_2.R(_cursor, "failedAssets");
                  int _cursorIndexOfCreatedAt = j_2.R(_cursor, "createdAt");
                  StagedManifestEntity _result;
                  // Only the first matching row is read; any further rows are ignored.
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

                  _entity = _result;
               } finally {
                  // Cursor and query are both freed here, so an exception while reading a column
                  // leaks neither.
                  _cursor.close();
                  _statement.b0();
               }

               return _entity;
            }
         },
         $completion
      );
   }

   @Override
   public Object updateState(String state, float progress, e_2 $completion) {
      return CoroutinesRoom.c(
         this.__db,
         new Callable<i_2>() {
            @Override
            public i_2 call() {
               h_2 _stmt = __preparedStmtOfUpdateState.acquire();
               _stmt.i(1, state);
               _stmt.u(2, progress);
               i_2 _result;
               try {
                  __db.beginTransaction();
                  try {
                     _stmt.o();
                     __db.setTransactionSuccessful();
                     _result = i_2.a;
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
   public Object updateVerifiedAssets(String verified, e_2 $completion) {
      return CoroutinesRoom.c(
         this.__db,
         new Callable<i_2>() {
            @Override
            public i_2 call() {
               h_2 _stmt = __preparedStmtOfUpdateVerifiedAssets.acquire();
               _stmt.i(1, verified);
               i_2 _result;
               try {
                  __db.beginTransaction();
                  try {
                     _stmt.o();
                     __db.setTransactionSuccessful();
                     _result = i_2.a;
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
   public Object upsert(StagedManifestEntity staged, e_2 $completion) {
      return CoroutinesRoom.c(
         this.__db,
         new Callable<i_2>() {
            @Override
            public i_2 call() {
               // The insert-or-update runs in one transaction, so a failure leaves no partial
               // write behind.
               __db.beginTransaction();
               try {
                  __upsertionAdapterOfStagedManifestEntity.a(staged);
                  __db.setTransactionSuccessful();
                  return i_2.a;
               } finally {
                  __db.endTransaction();
               }
            }
         },
         $completion
      );
   }
}
