/*
 * Holds the suspended state of AssetCache.download. When resumed, it stores the incoming value,
 * sets the sign bit of label and re-enters download with null as the first argument and itself as
 * the continuation.
 */
package app.runtime;

import app.mellatia.native_player.data.model.PlaylistItem;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadContinuation extends ContinuationImpl {
   public AssetCache cache;
   public PlaylistItem item;
   public File target;
   public File tempFile;
   public Object result;
   public int label;
   public final AssetCache owner;

   public DownloadContinuation(AssetCache owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Only this continuation is passed meaningfully here; the leading PlaylistItem argument is
      // null.
      return this.owner.download(null, this);
   }
}
