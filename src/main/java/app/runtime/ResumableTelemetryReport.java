/*
 * Continuation for Telemetry.writeLog that holds three saved strings, a step label and the last
 * result. Resuming re-enters writeLog with this object.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableTelemetryReport extends ContinuationImpl {
   public String L$0;
   public String L$1;
   public String L$2;
   public int label;
   public Object result;
   public final Telemetry this$0;

   public ResumableTelemetryReport(Telemetry telemetry, Continuation completion) {
      super(completion);
      this.this$0 = telemetry;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // All four value arguments are null on re-entry; only the continuation carries state.
      return this.this$0.writeLog(null, null, null, null, this);
   }
}
