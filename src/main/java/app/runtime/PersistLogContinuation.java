/*
 * Holds the suspended state of LogManager.persistLog. When the coroutine resumes, invokeSuspend
 * saves the result, flags label and re-enters persistLog. That call passes null for all six
 * leading arguments and this object as the continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PersistLogContinuation extends ContinuationImpl {
   public LogManager manager;
   public LogLevel level;
   public LogCategory category;
   public String message;
   public String code;
   public String correlationId;
   public StructuredLog log;
   public Object result;
   public int label;
   public final LogManager owner;

   public PersistLogContinuation(LogManager owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // The six nulls stand in for the level, category, message, code, correlation id and log
      // arguments. Only the trailing continuation carries anything.
      return this.owner.persistLog(null, null, null, null, null, null, this);
   }
}
