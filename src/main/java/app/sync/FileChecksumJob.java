package app.sync;

import b5.SuspendLambda;
import b5.Intrinsics;
import i5.Function2;
import kotlinx.coroutines.CoroutineScope;
import u4.Unit;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import z4.Continuation;

/**
 * Computes the SHA-256 of one file and returns it formatted through FormatOrIdMapper.hexFormatter.
 */
public final class FileChecksumJob extends SuspendLambda implements Function2 {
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
    public final Object invoke(Object obj, Object obj2) {
        return ((FileChecksumJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            a5.CoroutineSingletons coroutineSingletons = a5.CoroutineSingletons.COROUTINE_SUSPENDED;
            s1.b0_2.E0(obj);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            final FileInputStream fileInputStream = new FileInputStream(file);
            try {
                // Reads 64 KiB (65536 bytes) at a time, so memory use stays fixed whatever the
                // file size; an empty file yields the digest of no input.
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
                try {
                    throw e;
                } finally {
                    g5.j_2.s(fileInputStream, e);
                }
            }
            g5.j_2.s(fileInputStream, null);
            byte[] digest = messageDigest.digest();
            Intrinsics.d(digest, "digest(...)");
            return v4.k_2.I0(digest, FormatOrIdMapper.hexFormatter);
        } catch (Throwable thrown) {
            // Checked exceptions, such as FileNotFoundException when the file is absent, pass
            // through unchanged instead of being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
