package app.mellatia.native_player.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import db.sqlite.h_2;

class StagedManifestUpdateAdapter extends EntityDeletionOrUpdateAdapter<StagedManifestEntity> {
   final StagedManifestDao_Impl dao;

   public StagedManifestUpdateAdapter(StagedManifestDao_Impl dao, RoomDatabase db) {
      super(db);
      this.dao = dao;
   }

   @Override
   public String createQuery() {
      // Every column, id included, is overwritten from the entity. The new id and the WHERE key
      // come from the same entity, so a row's id is never changed by this update.
      return "UPDATE `staged_manifest` SET `id` = ?,`json` = ?,`version` = ?,`state` = ?,`progress` = ?,`verifiedAssets` = ?,`failedAssets` = ?,`createdAt` = ? WHERE `id` = ?";
   }

   @Override
   public void bind(h_2 statement, StagedManifestEntity entity) {
      statement.i(1, entity.getId());
      statement.i(2, entity.getJson());
      statement.i(3, entity.getVersion());
      statement.i(4, entity.getState());
      statement.u(5, entity.getProgress());
      statement.i(6, entity.getVerifiedAssets());
      statement.i(7, entity.getFailedAssets());
      statement.K(8, entity.getCreatedAt());
      // Key for the WHERE clause.
      statement.i(9, entity.getId());
   }
}
