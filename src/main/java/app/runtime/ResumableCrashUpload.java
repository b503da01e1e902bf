/*
 * Continuation object that carries the state of CrashReporter.uploadPendingCrash across a
 * suspension and re-enters that method when resumed.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableCrashUpload extends ContinuationImpl {
   public CrashReporter L$0;
   public String L$1;
   public String L$2;
   public String L$3;
   public int attempt;
   public int label;
   public Object result;
   public final CrashReporter this$0;
   public long startMs;

   public ResumableCrashUpload(CrashReporter reporter, Continuation completion) {
      super(completion);
      this.this$0 = reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this object as resuming, so the re-entered call
      // continues from the saved step instead of starting over.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.uploadPendingCrash(this);
   }
}
