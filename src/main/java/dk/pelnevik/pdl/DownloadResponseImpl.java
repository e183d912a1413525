/*
 * Holds the outcome of one download as DownloadManagerImpl builds it: the request, the bytes
 * copied, the checksum results, any caught exception, and the copied flag.
 */
package dk.pelnevik.pdl;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class DownloadResponseImpl<T extends DownloadRequest> implements DownloadResponse<T> {
    private final T item;
    private final long totalDownloaded;
    private final Set<CheckSumResult> checkSumResults;
    /**
     * Null when no exception was caught, and exposed to callers only as an Optional.
     */
    private final Exception exception;
    private final boolean copied;

    public DownloadResponseImpl(T item, long totalDownloaded,
                                Set<CheckSumResult> checkSumResults,
                                Exception exception, boolean copied) {
        this.item = Objects.requireNonNull(item, "item");
        this.totalDownloaded = totalDownloaded;
        this.checkSumResults = Objects.requireNonNull(checkSumResults, "checkSumResults");
        this.exception = exception;
        this.copied = copied;
    }

    @Override
    public T getItem() {
        return item;
    }

    @Override
    public long getTotalDownloaded() {
        return totalDownloaded;
    }

    @Override
    public Set<CheckSumResult> getCheckSumResults() {
        // A read-only view over the stored set, so changes made to the original set still show
        // through.
        return Collections.unmodifiableSet(checkSumResults);
    }

    @Override
    public Optional<Exception> getException() {
        return Optional.ofNullable(exception);
    }

    @Override
    public boolean isCopied() {
        return copied;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadResponseImpl<?> that = (DownloadResponseImpl<?>) o;
        // copied is neither compared nor hashed, so two responses that differ only in that flag
        // are equal and collapse into one in the HashSets used by DownloadManager and
        // DownloadSupport.
        return totalDownloaded == that.totalDownloaded &&
                item.equals(that.item) &&
                checkSumResults.equals(that.checkSumResults) &&
                Objects.equals(exception, that.exception);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, totalDownloaded, checkSumResults, exception);
    }
}
