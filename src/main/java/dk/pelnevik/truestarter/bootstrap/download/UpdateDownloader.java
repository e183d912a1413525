/*
 * Starts the asynchronous downloads for an update. Each entry's items are filtered by their
 * platform predicate, turned into requests, and checked for duplicate names and for enough temp
 * disk space. They are then handed to the download manager with one listener per entry. Regular
 * downloads go through the pre-check, so files already on disk with good checksums are skipped,
 * while the fallback download uses the retrying manager directly. The futures from all entries are
 * merged into one AsyncDownloadSupport.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import dk.pelnevik.pdl.AsyncDownloadManager;
import dk.pelnevik.pdl.AsyncDownloadSupport;
import dk.pelnevik.pdl.DownloadListener;
import dk.pelnevik.pdl.DownloadManagerImpl;
import dk.pelnevik.pdl.DownloadResponse;
import dk.pelnevik.pdl.RetryDownloadManager;
import dk.pelnevik.truestarter.bootstrap.DiskSizeChecker;
import dk.pelnevik.truestarter.bootstrap.NotUniqueException;
import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

public class UpdateDownloader {
    /**
     * The platform that the download predicates are evaluated against.
     */
    private final OperatingSystem operatingSystem;
    private final AsyncDownloadManager<WrappedDownloadItem> downloader;
    // The fallback's final target is the running jar, which the pre-check would always find good.
    private final AsyncDownloadManager<WrappedDownloadItem> fallbackDownloader;
    private final RequestProvider requestProvider;
    private final ListenerFactory listenerFactory;

    public UpdateDownloader(OperatingSystem operatingSystem,
                            ExecutorService executorService,
                            RequestProvider requestProvider,
                            ListenerFactory listenerFactory) {
        this.operatingSystem = Objects.requireNonNull(operatingSystem, "operatingSystem");
        // One retrying manager, built with a limit of 3, backs both async managers, with and
        // without the pre-check layer.
        RetryDownloadManager<WrappedDownloadItem> retryDownloader = RetryDownloadManager.of(
                new DownloadManagerImpl<>(), 3);
        this.downloader = AsyncDownloadManager.of(PreCheckedDownloader.of(retryDownloader), executorService);
        this.fallbackDownloader = AsyncDownloadManager.of(retryDownloader, executorService);
        this.requestProvider = Objects.requireNonNull(requestProvider, "requestProvider");
        this.listenerFactory = Objects.requireNonNull(listenerFactory, "listenerFactory");
    }

    public AsyncDownloadSupport<WrappedDownloadItem> download(UpdateData updateData) {
        // Futures from every entry collect here, so the caller gets a single handle.
        Set<CompletableFuture<DownloadResponse<WrappedDownloadItem>>> items = new HashSet<>();
        for (UpdateEntry entry : updateData.getUpdateEntries().values()) {
            // Both name sets are fresh for each entry, so duplicates are only found within one
            // entry, not across entries.
            Set<String> uniq = new HashSet<>();
            Set<String> notUniq = new HashSet<>();
            Set<WrappedDownloadItem> requests = entry.getItems().stream()
                    .filter(downloadItem -> !downloadItem.getDownloadPredicate().isPresent()
                            || downloadItem.getDownloadPredicate().get().shouldDownload(operatingSystem))
                    .map(item -> requestProvider.provide(entry, item))
                    .peek(item -> {
                        if (!uniq.add(item.getName())) {
                            notUniq.add(item.getName());
                        }})
                    .collect(Collectors.toSet());

            // Example: two items both named lib.jar leave notUniq as [lib.jar] and this entry
            // aborts the call; downloads for earlier entries have already been started by then.
            if (!notUniq.isEmpty()) {
                throw new NotUniqueException("Duplicate items to download: " + notUniq);
            }

            // Sums the declared sizes of this entry's requests only; each entry is checked on its
            // own, not the whole update at once.
            long sizeRequired = requests.stream().mapToLong(WrappedDownloadItem::getSize).sum();
            try {
                DiskSizeChecker.checkTempSize("download-size-check", sizeRequired);
            } catch (IOException e) {
                // A failed size check or an IOException from it is rethrown unchecked.
                throw new RuntimeException("Not enough size", e);
            }

            DownloadListener<WrappedDownloadItem> listener = listenerFactory.newListener(requests);
            // Downloads start asynchronously here, before later entries are even prepared.
            items.addAll(downloader.downloadAsync(requests, listener));
        }

        return AsyncDownloadSupport.wrapAsync(items);
    }

    public AsyncDownloadSupport<WrappedDownloadItem> fallbackDownload(URI fallbackUri) {
        // Building the item already makes a network request for its size, so this call can fail
        // before any download starts.
        WrappedDownloadItem item = requestProvider.provideFallback(fallbackUri);
        DownloadListener<WrappedDownloadItem> listener = listenerFactory.newListener(Collections.singleton(item));
        // The single future is wrapped the same way as in the regular path, so callers can handle
        // both alike.
        return AsyncDownloadSupport.wrapAsync(Collections.singleton(
                fallbackDownloader.downloadAsync(item, listener)));
    }
}
