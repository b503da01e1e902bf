/*
 * Checked exception carrying a non-null message and a retryable flag fixed at construction.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class IntegrityException extends Exception {
    public final boolean retryable;

    public IntegrityException(final String message, final boolean retryable) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.retryable = retryable;
    }
}
