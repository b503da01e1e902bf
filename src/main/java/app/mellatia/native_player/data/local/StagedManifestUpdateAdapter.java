/*
 * Supplies the UPDATE half of the staged-manifest upsert: the statement overwrites all eight
 * columns of the row matched by id, and bind fills the set values and then the key.
 */
package app.mellatia.native_player.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

class StagedManifestUpdateAdapter extends EntityDeletionOrUpdateAdapter<StagedManifestEntity> {
   final StagedManifestDao_Impl dao;

   public StagedManifestUpdateAdapter(StagedManifestDao_Impl dao, RoomDatabase db) {
      super(db);
      this.dao = dao;
   }

   @Override
   public String createQuery() {
      // id is both set and matched, but bind passes the same entity id to both, so the key of the
      // matched row stays the same.
      return "UPDATE `staged_manifest` SET `id` = ?,`json` = ?,`version` = ?,`state` = ?,`progress` = ?,`verifiedAssets` = ?,`failedAssets` = ?,`createdAt` = ? WHERE `id` = ?";
   }

   @Override
   public void bind(SupportSQLiteStatement statement, StagedManifestEntity entity) {
      // Placeholders 1 to 8 mirror the insertion adapter's binding exactly, so both halves of the
      // upsert write the same values.
      statement.bindString(1, entity.getId());
      statement.bindString(2, entity.getJson());
      statement.bindString(3, entity.getVersion());
      statement.bindString(4, entity.getState());
      statement.bindDouble(5, entity.getProgress());
      statement.bindString(6, entity.getVerifiedAssets());
      statement.bindString(7, entity.getFailedAssets());
      statement.bindLong(8, entity.getCreatedAt());
      // Key for the WHERE clause.
      statement.bindString(9, entity.getId());
   }
}
