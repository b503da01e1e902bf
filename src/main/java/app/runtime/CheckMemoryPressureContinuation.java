/*
 * Holds the suspended state of WatchdogService.checkMemoryPressure. On resumption, invokeSuspend
 * records the value the coroutine resumed with, flags label and calls checkMemoryPressure again,
 * passing this object as its continuation.
 */
package app.runtime;

import app.mellatia.native_player.service.WatchdogService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckMemoryPressureContinuation extends ContinuationImpl {
   public WatchdogService service;
   public Runtime runtime;
   public Object result;
   public int label;
   public final WatchdogService owner;

   public CheckMemoryPressureContinuation(WatchdogService owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // OR-ing in Integer.MIN_VALUE sets only the sign bit, so the resume point kept in the low
      // bits survives.
      this.label |= Integer.MIN_VALUE;
      return this.owner.checkMemoryPressure(this);
   }
}
