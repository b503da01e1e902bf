/*
 * Supplies the INSERT half of the staged-manifest upsert. createQuery gives the eight-column
 * statement and bind fills its placeholders from one entity, in the same column order.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

class StagedManifestInsertionAdapter extends EntityInsertionAdapter<StagedManifestEntity> {
   final StagedManifestDao_Impl dao;

   public StagedManifestInsertionAdapter(StagedManifestDao_Impl dao, RoomDatabase db) {
      super(db);
      this.dao = dao;
   }

   @Override
   public String createQuery() {
      return "INSERT INTO `staged_manifest` (`id`,`json`,`version`,`state`,`progress`,`verifiedAssets`,`failedAssets`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
   }

   /**
    * Positions are 1-based and must line up with the column list in createQuery; progress is
    * widened from float to double and createdAt is bound as a long.
    */
   @Override
   public void bind(SupportSQLiteStatement statement, StagedManifestEntity entity) {
      statement.bindString(1, entity.getId());
      statement.bindString(2, entity.getJson());
      statement.bindString(3, entity.getVersion());
      statement.bindString(4, entity.getState());
      statement.bindDouble(5, entity.getProgress());
      statement.bindString(6, entity.getVerifiedAssets());
      statement.bindString(7, entity.getFailedAssets());
      statement.bindLong(8, entity.getCreatedAt());
   }
}
