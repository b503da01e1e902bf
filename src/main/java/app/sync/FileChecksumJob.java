/*
 * Coroutine body that reads a whole file and returns its SHA-256 digest as a string. Each byte is
 * rendered by FormatOrIdMapper.hexFormatter and the bytes are joined without separators. create
 * builds a new job for the same file, and invoke runs it at once. Any exception from opening,
 * reading or digesting reaches the caller unchanged.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import kotlin.coroutines.Continuation;

public final class FileChecksumJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;

    public FileChecksumJob(File file, Continuation continuation) {
        super(2, continuation);
        this.file = file;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FileChecksumJob(file, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FileChecksumJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Surfaces any failure the coroutine was resumed with before the file is touched.
            kotlin.ResultKt.throwOnFailure(obj);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            final FileInputStream fileInputStream = new FileInputStream(file);
            try {
                // Reads in 64 KiB chunks and hashes only the bytes each read returned, until read
                // reports end of stream with -1. An empty file yields the digest of zero bytes.
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read != -1) {
                        messageDigest.update(buffer, 0, read);
                    } else {
                        break;
                    }
                }
            } catch (Throwable e) {
                // On any error the stream is closed in finally. closeFinally attaches a close
                // failure to the original exception instead of replacing it.
                try {
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(fileInputStream, e);
                }
            }
            kotlin.io.CloseableKt.closeFinally(fileInputStream, null);
            byte[] digest = messageDigest.digest();
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            // A limit of -1 means no truncation, so all 32 digest bytes appear and the "..."
            // marker is never used.
            return kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", FormatOrIdMapper.hexFormatter);
        } catch (Throwable thrown) {
            // Routes every throwable, checked ones included, through rethrowUnchecked, so it
            // propagates as-is without being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails and the original throwable is
        // thrown. The declared RuntimeException return only lets callers write throw; it is never
        // produced.
        throw (T) thrown;
    }
}
