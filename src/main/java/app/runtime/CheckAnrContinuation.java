/*
 * Holds the suspended state of WatchdogService.checkAnr. When the coroutine runtime resumes it,
 * invokeSuspend stores the resumed value and re-enters checkAnr with this same object.
 */
package app.runtime;

import app.mellatia.native_player.service.WatchdogService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckAnrContinuation extends ContinuationImpl {
   public WatchdogService service;
   public Object result;
   public int label;
   public final WatchdogService owner;

   public CheckAnrContinuation(WatchdogService owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit leaves the lower bits, which hold the resume point, unchanged.
      // checkAnr is then called again with this object rather than with a new continuation.
      this.label |= Integer.MIN_VALUE;
      return this.owner.checkAnr(this);
   }
}
