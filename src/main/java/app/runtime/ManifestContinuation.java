/*
 * Holds the suspended state of ManifestSyncManager.syncManifest. On each resumption it stores the
 * resumed value, sets the sign bit of label and calls syncManifest again with itself.
 */
package app.runtime;

import app.mellatia.native_player.data.model.PlayerManifest;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ManifestContinuation extends ContinuationImpl {
   public ManifestSyncManager manager;
   public PlayerManifest manifest;
   public Object result;
   public int label;
   public final ManifestSyncManager owner;

   public ManifestContinuation(ManifestSyncManager owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // The result of the re-entered call is returned as is.
      return this.owner.syncManifest(this);
   }
}
