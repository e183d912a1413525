/*
 * Immutable wrapper around the last underlying download response. Every result query is forwarded
 * to it, while the retry counts and the combined retry exception are held here.
 */
package dk.pelnevik.pdl;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class RetryDownloadResponseImpl<I extends DownloadRequest> implements RetryDownloadResponse<I> {
    private final DownloadResponse<I> parent;
    private final int maxAttempts;
    private final int attempts;
    /**
     * Null when no attempt failed with an exception; getException then falls back to the parent.
     */
    private final Exception exception;

    public RetryDownloadResponseImpl(DownloadResponse<I> parent, int maxAttempts, int attempts, Exception exception) {
        this.parent = Objects.requireNonNull(parent, "parent");
        this.maxAttempts = maxAttempts;
        this.attempts = attempts;
        this.exception = exception;
    }

    @Override
    public int getMaxAttempts() {
        return maxAttempts;
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

    @Override
    public DownloadResponse<I> getParent() {
        return parent;
    }

    @Override
    public I getItem() {
        return parent.getItem();
    }

    @Override
    public long getTotalDownloaded() {
        return parent.getTotalDownloaded();
    }

    @Override
    public Set<CheckSumResult> getCheckSumResults() {
        return parent.getCheckSumResults();
    }

    /**
     * An error collected across attempts wins over the parent's own exception, so callers see the
     * combined retry error rather than only the last attempt's.
     */
    @Override
    public Optional<Exception> getException() {
        if (exception != null) {
            return Optional.of(exception);
        }
        return parent.getException();
    }

    /**
     * The last attempt decides, so a download that recovered on a retry is a success even though
     * getException still reports the earlier failures.
     */
    @Override
    public boolean isSuccess() {
        return parent.isSuccess();
    }

    @Override
    public boolean isCopied() {
        return parent.isCopied();
    }

    /**
     * Equality and hash use the parent and both counts but not the exception, so two wrappers that
     * differ only in collected errors are equal. getClass keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RetryDownloadResponseImpl<?> that = (RetryDownloadResponseImpl<?>) o;

        return maxAttempts == that.maxAttempts &&
                attempts == that.attempts &&
                parent.equals(that.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, maxAttempts, attempts);
    }
}
