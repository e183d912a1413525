/*
 * Creates one SharedProgressListener for the bar and gives it to every GuiListener it returns, so
 * all download batches feed one shared progress figure.
 */
package dk.pelnevik.truestarter.bootstrap.gui;

import dk.pelnevik.pdl.DownloadListener;
import dk.pelnevik.truestarter.bootstrap.download.ListenerFactory;
import dk.pelnevik.truestarter.bootstrap.download.WrappedDownloadItem;

import java.util.Set;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class GuiListenerFactory implements ListenerFactory {
    private final SharedProgressListener progressListener;

    public GuiListenerFactory(JProgressBar progressBar) {
        this.progressListener = new SharedProgressListener(progressBar);
    }

    @Override
    public DownloadListener<WrappedDownloadItem> newListener(Set<WrappedDownloadItem> items) {
        // Each batch's summed item sizes are added to the total on the event thread, not set. For
        // example, batches of 10 MB and 30 MB give 40 MB. This is queued before any chunk updates
        // from the returned listener.
        SwingUtilities.invokeLater(() -> {
            long totalSize = items.stream().mapToLong(WrappedDownloadItem::getSize).sum();
            progressListener.setTotalSize(progressListener.getTotalSize() + totalSize);
        });
        return new GuiListener(progressListener);
    }
}
