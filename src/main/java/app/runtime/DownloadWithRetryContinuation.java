/*
 * Holds the suspended state of AssetCache.downloadWithRetry. On resumption it records the resumed
 * value and flags label. It then calls downloadWithRetry again with a null first argument and this
 * object as continuation.
 */
package app.runtime;

import app.mellatia.native_player.data.model.PlaylistItem;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadWithRetryContinuation extends ContinuationImpl {
   public AssetCache cache;
   public PlaylistItem item;
   public Exception error;
   public int attempt;
   public Object result;
   public int label;
   public final AssetCache owner;

   public DownloadWithRetryContinuation(AssetCache owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // The item argument is passed as null on re-entry. The call's return value is handed
      // straight back to the coroutine runtime.
      return this.owner.downloadWithRetry(null, this);
   }
}
