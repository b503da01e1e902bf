/*
 * Suspension state for ConfigVersionManager.stageVersion, holding the manager and a key string.
 * invokeSuspend stores the resumed value and calls stageVersion again with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadConfigContinuation extends ContinuationImpl {

    public final ConfigVersionManager owner;
    public Object result;

    public String key;

    public ConfigVersionManager store;

    public int resultLabel;

    public LoadConfigContinuation(ConfigVersionManager configversionmanager, Continuation continuation) {
        super(continuation);
        owner = configversionmanager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit flags the call as a resumption.
        resultLabel = resultLabel | 0x80000000;
        return owner.stageVersion(null, this);
    }
}
