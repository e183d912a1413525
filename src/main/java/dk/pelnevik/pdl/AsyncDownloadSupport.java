/*
 * DownloadSupport whose responses come from futures. Its set starts empty and is filled on first
 * access by joining each future in turn, which blocks until every future has finished.
 */
package dk.pelnevik.pdl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class AsyncDownloadSupport<I extends DownloadRequest> extends DownloadSupport<I> {
    private final Set<CompletableFuture<DownloadResponse<I>>> wrappedItems;

    protected AsyncDownloadSupport(Set<CompletableFuture<DownloadResponse<I>>> wrappedItems) {
        super(new HashSet<>());
        this.wrappedItems = wrappedItems;
    }

    @Override
    protected Set<DownloadResponse<I>> getDownloadInternal() {
        // The filled flag makes the join loop run only once, and later calls return the cached
        // set.
        if (filled) {
            return downloads;
        }

        for (CompletableFuture<DownloadResponse<I>> wrappedItem : wrappedItems) {
            // If a future failed, join throws CompletionException, which leaves downloads partly
            // filled and filled still false.
            downloads.add(wrappedItem.join());
        }

        filled = true;
        return downloads;
    }

    public static <I extends DownloadRequest> AsyncDownloadSupport<I> wrapAsync(Set<CompletableFuture<DownloadResponse<I>>> wrappedItems) {
        return new AsyncDownloadSupport<>(wrappedItems);
    }
}
