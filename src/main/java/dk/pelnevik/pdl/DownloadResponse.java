/*
 * Outcome of a single download request.
 */
package dk.pelnevik.pdl;

import java.util.Optional;
import java.util.Set;

public interface DownloadResponse<T extends DownloadRequest> {
    T getItem();

    long getTotalDownloaded();

    Set<CheckSumResult> getCheckSumResults();

    Optional<Exception> getException();

    /**
     * Success needs three things: the bytes downloaded equal the item's declared size, there is no
     * exception, and every checksum result is valid. An empty set of checksum results passes the
     * last check.
     */
    default boolean isSuccess() {
        if (getItem().getSize() != getTotalDownloaded()) {
            return false;
        }
        if (getException().isPresent()) {
            return false;
        }
        for (CheckSumResult checkSumResult : getCheckSumResults()) {
            if (!checkSumResult.isValid()) {
                return false;
            }
        }
        return true;
    }

    boolean isCopied();
}
