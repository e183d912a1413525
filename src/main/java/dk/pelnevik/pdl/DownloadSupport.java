/*
 * Sorts a set of download responses into success, failed and copied groups. Each public getter
 * first calls populate, which gets the responses from getDownloadInternal and sorts them only
 * once. Subclasses override getDownloadInternal to build the set lazily, from futures or from
 * other supports. Each response goes into exactly one of the success and failed groups, and also
 * into copied when its copied flag is set.
 */
package dk.pelnevik.pdl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

public class DownloadSupport<I extends DownloadRequest> {
    protected final Set<DownloadResponse<I>> downloads;
    protected final Set<DownloadResponse<I>> failedDownloads;
    protected final Set<DownloadResponse<I>> successDownloads;
    protected final Set<DownloadResponse<I>> copiedDownloads;

    /**
     * populated guards the sorting pass, and filled guards a subclass's one-time gathering of
     * responses into downloads.
     */
    protected boolean populated;
    protected boolean filled;

    protected DownloadSupport(Set<DownloadResponse<I>> downloads) {
        this.downloads = downloads;
        this.failedDownloads = new HashSet<>();
        this.successDownloads = new HashSet<>();
        this.copiedDownloads = new HashSet<>();
    }

    protected DownloadSupport<I> populate() {
        if (populated) {
            return this;
        }

        for (DownloadResponse<I> download : getDownloadInternal()) {
            if (download.isSuccess()) {
                successDownloads.add(download);
            } else {
                failedDownloads.add(download);
            }

            if (download.isCopied()) {
                copiedDownloads.add(download);
            }
        }

        populated = true;
        return this;
    }

    protected Set<DownloadResponse<I>> getDownloadInternal() {
        filled = true;
        return downloads;
    }

    public Set<DownloadResponse<I>> getDownloads() {
        populate();
        // Returns the underlying set as read-only. For wrapSync this is the set the caller passed
        // in.
        return Collections.unmodifiableSet(downloads);
    }

    public Set<DownloadResponse<I>> getSuccessDownloads() {
        populate();
        return Collections.unmodifiableSet(successDownloads);
    }

    public Set<DownloadResponse<I>> getFailedDownloads() {
        populate();
        return Collections.unmodifiableSet(failedDownloads);
    }

    public Set<DownloadResponse<I>> getCopiedDownloads() {
        populate();
        return Collections.unmodifiableSet(copiedDownloads);
    }

    /**
     * Throws the throwable from the supplier when any response failed, and otherwise returns this
     * so calls can be chained.
     */
    public <E extends Throwable> DownloadSupport<I> throwIfFailed(Supplier<? extends E> supplier) throws E {
        populate();

        if (!getFailedDownloads().isEmpty()) {
            throw supplier.get();
        }

        return this;
    }

    /**
     * The given set is used directly, not copied.
     */
    public static <I extends DownloadRequest> DownloadSupport<I> wrapSync(Set<DownloadResponse<I>> wrappedItems) {
        return new DownloadSupport<>(wrappedItems);
    }
}
