/*
 * Keeps the OtaRepository, a step label and the last result, and re-enters
 * checkPostInstallStability when the coroutine machinery resumes it.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for resuming OtaRepository.checkPostInstallStability after it suspends.
 */
public final class ResumableStabilityCheck extends ContinuationImpl {
   public OtaRepository L$0;
   public int label;
   public Object result;
   public final OtaRepository this$0;

   public ResumableStabilityCheck(OtaRepository manager, Continuation completion) {
      super(completion);
      this.this$0 = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Passes null for the first argument; the resumed call receives this continuation as the
      // carrier of its state.
      return this.this$0.checkPostInstallStability(null, this);
   }
}
