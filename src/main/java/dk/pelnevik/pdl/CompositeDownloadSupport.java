/*
 * Merges several DownloadSupport instances into one by gathering the responses of every inner
 * support into its own set on first access.
 */
package dk.pelnevik.pdl;

import java.util.HashSet;
import java.util.Set;

public class CompositeDownloadSupport<I extends DownloadRequest> extends DownloadSupport<I> {
    private final Set<DownloadSupport<I>> internal;

    protected CompositeDownloadSupport(Set<DownloadSupport<I>> internal) {
        super(new HashSet<>());
        this.internal = internal;
    }

    @Override
    protected Set<DownloadResponse<I>> getDownloadInternal() {
        if (filled) {
            return downloads;
        }

        for (DownloadSupport<I> support : internal) {
            // Each inner getDownloadInternal is called directly, so an async inner support joins
            // its futures at this point. Responses that are equal across inner supports collapse
            // into one entry in the HashSet.
            downloads.addAll(support.getDownloadInternal());
        }

        filled = true;
        return downloads;
    }

    public static <I extends DownloadRequest> DownloadSupport<I> wrapComposite(Set<DownloadSupport<I>> wrappedItems) {
        return new CompositeDownloadSupport<>(wrappedItems);
    }
}
