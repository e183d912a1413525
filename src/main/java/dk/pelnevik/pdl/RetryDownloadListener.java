/*
 * Listener with an extra retry hook, which does nothing by default and receives the retry count
 * and the bytes downloaded so far.
 */
package dk.pelnevik.pdl;

public interface RetryDownloadListener<T extends DownloadRequest> extends DownloadListener<T> {
    default void onRetry(T request, int retry, long totalDownloaded) {

    }
}
