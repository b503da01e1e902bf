package app.mellatia.native_player.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import db.sqlite.h_2;

class StagedManifestInsertionAdapter extends EntityInsertionAdapter<StagedManifestEntity> {
   final StagedManifestDao_Impl dao;

   public StagedManifestInsertionAdapter(StagedManifestDao_Impl dao, RoomDatabase db) {
      super(db);
      this.dao = dao;
   }

   @Override
   public String createQuery() {
      // Column order here sets the bind indices, from 1 for id to 8 for createdAt; adding or
      // moving a column means changing both this list and bind.
      return "INSERT INTO `staged_manifest` (`id`,`json`,`version`,`state`,`progress`,`verifiedAssets`,`failedAssets`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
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
   }
}
