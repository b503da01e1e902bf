package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps saveScreenCode's suspended state between resumptions; label records where it continues.
 */
public final class SaveScreenCodeContinuation extends ContinuationImpl {
    public ManifestSyncManager loader;
    public String savedC;
    public Object result;
    public int label;
    public final ManifestSyncManager outer;

    public SaveScreenCodeContinuation(ManifestSyncManager manifestSyncManager, Continuation continuation) {
        super(continuation);
        this.outer = manifestSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; the argument is null, so state comes from this object's
        // fields.
        this.label |= Integer.MIN_VALUE;
        return this.outer.saveScreenCode(null, this);
    }
}
