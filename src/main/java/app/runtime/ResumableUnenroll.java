/*
 * Continuation that resumes DeviceUnenroller.unenroll, keeping only the step label and the last
 * result between suspensions.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableUnenroll extends ContinuationImpl {
   public int label;
   public Object result;
   public final DeviceUnenroller this$0;

   public ResumableUnenroll(DeviceUnenroller unenroller, Continuation completion) {
      super(completion);
      this.this$0 = unenroller;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flagging label with the sign bit tells unenroll that this is a resume, not a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.unenroll(this);
   }
}
