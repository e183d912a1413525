/*
 * Wraps another download manager and repeats a failed download until one succeeds or the retry
 * budget is spent, returning the last attempt's response together with the call count and the
 * collected failures.
 */
package dk.pelnevik.pdl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Manages with file failures.
 */
public class RetryDownloadManager<I extends DownloadRequest> implements DownloadManager<I> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryDownloadManager.class);
    protected static final Marker MARKER = DownloadManager.appendMarker(DownloadManager.DOWNLOAD_MARKER, RetryDownloadManager.class);

    private final DownloadManager<I> downloadManager;
    private final int maxRetries;

    protected RetryDownloadManager(DownloadManager<I> downloadManager, int maxRetries) {
        this.downloadManager = downloadManager;
        this.maxRetries = maxRetries;
    }

    @Override
    public RetryDownloadResponse<I> download(I request, DownloadListener<I> listener) {
        return download(request, maxRetries, listener);
    }

    /**
     * Makes at most maxRetries + 1 calls. With maxRetries 2 and every call failing, the condition
     * checks 0, 1 and 2 and leaves retries at 3. So retries always ends equal to the number of
     * calls, and a limit of zero or less still allows one call.
     */
    public RetryDownloadResponse<I> download(I request, int maxRetries, DownloadListener<I> listener) {
        int retries = 0;
        DownloadResponse<I> response = null;
        RetryException err = null;
        LOGGER.trace(MARKER, "Downloading: {}, max retries: {}", request.getName(), maxRetries);
        do {
            // Runs before every attempt, the first one too, with retries 0 and 0 bytes downloaded;
            // later calls report the previous attempt's total.
            if (listener instanceof RetryDownloadListener) {
                long totalDownloaded = 0;
                if (response != null) {
                    totalDownloaded = response.getTotalDownloaded();
                }

                ((RetryDownloadListener<I>) listener).onRetry(request, retries, totalDownloaded);
            }
            response = downloadManager.download(request, listener);
            if (!response.isSuccess() && response.getException().isPresent()) {
                // The first failure carrying an exception becomes the cause, and later ones are
                // added as suppressed.
                if (err == null) {
                    err = new RetryException("Tried to download file more than once", response.getException().get());
                } else {
                    err.addSuppressed(response.getException().get());
                }
            }
        } while (retries++ < maxRetries && !response.isSuccess());
        return new RetryDownloadResponseImpl<>(response, maxRetries, retries, err);
    }

    public static <I extends DownloadRequest> RetryDownloadManager<I> of(DownloadManager<I> downloadManager, int maxRetries) {
        return new RetryDownloadManager<>(downloadManager, maxRetries);
    }
}
