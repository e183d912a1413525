/*
 * Makes one download listener for a whole set of items that are downloaded together.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import dk.pelnevik.pdl.DownloadListener;

import java.util.Set;

@FunctionalInterface
public interface ListenerFactory {
    DownloadListener<WrappedDownloadItem> newListener(Set<WrappedDownloadItem> items);
}
