/*
 * Wraps another DownloadManager so downloads can run on a supplied Executor. The synchronous
 * download call goes straight to the wrapped manager, and downloadAsync runs that same call inside
 * a CompletableFuture. The set overloads start one future per request and return without waiting,
 * so callers either join the futures themselves or pass the set to AsyncDownloadSupport.wrapAsync.
 */
package dk.pelnevik.pdl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class AsyncDownloadManager<I extends DownloadRequest> implements DownloadManager<I> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AsyncDownloadManager.class);
    /**
     * Adds a marker named after this class to the shared download marker, so trace output can be
     * filtered by class.
     */
    protected static final Marker MARKER = DownloadManager.appendMarker(DOWNLOAD_MARKER, AsyncDownloadManager.class);
    private final DownloadManager<I> downloadManager;
    private final Executor executor;

    protected AsyncDownloadManager(DownloadManager<I> downloadManager, Executor executor) {
        this.downloadManager = downloadManager;
        this.executor = executor;
    }

    @Override
    public DownloadResponse<I> download(I request, DownloadListener<I> listener) {
        return downloadManager.download(request, listener);
    }

    public CompletableFuture<DownloadResponse<I>> downloadAsync(I request, DownloadListener<I> downloadListener) {
        LOGGER.trace(MARKER, "Async download added {}", request.getName());
        // The lambda calls this.download, so a subclass override of download also applies to async
        // runs. An exception thrown inside completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> download(request, downloadListener), executor);
    }

    public Set<CompletableFuture<DownloadResponse<I>>> downloadAsync(Set<I> requests) {
        // Passes a listener that does nothing.
        return downloadAsync(requests, (request, totalDownloaded, deltaDownloaded) -> {});

    }

    public Set<CompletableFuture<DownloadResponse<I>>> downloadAsync(Set<I> requests, DownloadListener<I> listener) {
        LOGGER.trace(MARKER, "Async download request, {} items", requests.size());
        // The futures are kept in a HashSet, so their order does not follow the request order, and
        // each one completes on its own.
        Set<CompletableFuture<DownloadResponse<I>>> responses = new HashSet<>();
        for (I request : requests) {
            responses.add(downloadAsync(request, listener));
        }

        return responses;
    }

    public static <I extends DownloadRequest> AsyncDownloadManager<I> of(DownloadManager<I> downloadManager,
                                                                Executor executor) {
        return new AsyncDownloadManager<>(downloadManager, executor);
    }
}
