package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RunFullDiagnosticsContinuation extends ContinuationImpl {
    public HeartbeatBuilder extractor;
    public Object result;
    public Object savedB;
    public int label;
    /**
     * Keeps runFullDiagnostics' suspended state between resumptions; label records where it
     * continues.
     */
    public final DiagnosticsReporter outer;

    public RunFullDiagnosticsContinuation(DiagnosticsReporter diagnosticsReporter, Continuation continuation) {
        super(continuation);
        this.outer = diagnosticsReporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; the argument is null, so state comes from this object's
        // saved fields.
        this.label |= Integer.MIN_VALUE;
        return this.outer.runFullDiagnostics(null, this);
    }
}
