/*
 * Callback for download progress, with an optional stage-change hook that does nothing by default.
 */
package dk.pelnevik.pdl;

@FunctionalInterface
public interface DownloadListener<T extends DownloadRequest> {
    void onDownloading(T request, long totalDownloaded, long deltaDownloaded);

    default void onStageChange(T request, DownloadStage stage) {

    }
}
