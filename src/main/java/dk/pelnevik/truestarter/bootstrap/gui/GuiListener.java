/*
 * Turns per-download callbacks into changes to the shared downloaded-byte count. The changes run
 * on the Swing event thread, so listeners for every item update one total in order.
 */
package dk.pelnevik.truestarter.bootstrap.gui;

import dk.pelnevik.pdl.RetryDownloadListener;
import dk.pelnevik.truestarter.bootstrap.download.WrappedDownloadItem;

import javax.swing.SwingUtilities;

public class GuiListener implements RetryDownloadListener<WrappedDownloadItem> {
    private final SharedProgressListener progressListener;

    public GuiListener(SharedProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onDownloading(WrappedDownloadItem item, long downloaded, long chunkSize) {
        // Only chunkSize is added; the item's running total in downloaded is not used.
        SwingUtilities.invokeLater(() -> progressListener.setDownloadedSize(progressListener.getDownloadedSize() + chunkSize));
    }

    @Override
    public void onRetry(WrappedDownloadItem request, int retry, long totalDownloaded) {
        // Removes bytes already counted for the failed attempt, for example 300 after 300 bytes of
        // an item, so that item counts up from zero again.
        SwingUtilities.invokeLater(() -> progressListener.setDownloadedSize(progressListener.getDownloadedSize() - totalDownloaded));
    }
}
