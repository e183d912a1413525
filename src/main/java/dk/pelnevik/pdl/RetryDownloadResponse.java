/*
 * Download response that also reports attempt counts and the last underlying response.
 */
package dk.pelnevik.pdl;

public interface RetryDownloadResponse<I extends DownloadRequest> extends DownloadResponse<I> {
    int getMaxAttempts();

    int getAttempts();

    DownloadResponse<I> getParent();
}
