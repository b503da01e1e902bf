/*
 * Keeps the in-progress state of MediaDownloader.downloadAsset between suspensions. The
 * requirement, the temporary and target files, the asset id and the retry index survive here, and
 * resuming calls downloadAsset again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.io.File;
import kotlin.coroutines.Continuation;

public final class AssetDownloadContinuation extends ContinuationImpl {
    public AssetRequirement requirement;
    public File tempFile;
    public File targetFile;
    public final MediaDownloader owner;
    public String assetId;
    public int retryIndex;
    public Object result;
    public MediaDownloader downloader;
    public int stateFlags;

    public AssetDownloadContinuation(MediaDownloader downloader, Continuation continuation) {
        super(continuation);
        this.owner = downloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marking the sign bit lets downloadAsset recognize a resumption and continue from these
        // saved fields.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.downloadAsset(null, this);
    }
}
