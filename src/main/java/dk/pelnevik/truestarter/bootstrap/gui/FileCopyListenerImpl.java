/*
 * Opens its own bootstrap window as soon as it is constructed and shows copy progress there.
 * setTotalFiles and addCopied update the counters, then queue a redraw on the Swing event thread.
 * The redraw switches the bar to determinate mode and shows the text "copied / total".
 */
package dk.pelnevik.truestarter.bootstrap.gui;

import dk.pelnevik.truestarter.bootstrap.FileCopyListener;

import java.io.IOException;

import javax.swing.SwingUtilities;

public class FileCopyListenerImpl implements FileCopyListener {
    private final BootstrapFrame frame;
    private long totalFiles;
    private long copied;

    public FileCopyListenerImpl() throws IOException {
        this.frame = new BootstrapFrame("Bootstrap v1.3 File Copy");
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
    }

    @Override
    public void setTotalFiles(long totalFiles) {
        this.totalFiles = totalFiles;
        notifyGui();
    }

    @Override
    public void addCopied(long count) {
        // Counts add up across calls; nothing resets copied, so the total grows until the object
        // is discarded.
        this.copied += count;
        notifyGui();
    }

    private void notifyGui() {
        SwingUtilities.invokeLater(() -> {
            if (this.frame.getProgressBar().isIndeterminate()) {
                this.frame.getProgressBar().setIndeterminate(false);
            }

            if (!this.frame.getProgressBar().isStringPainted()) {
                this.frame.getProgressBar().setStringPainted(true);
            }

            // Both counts are cast to int, so the bar assumes fewer than 2^31 files. For example,
            // 40 of 120 shows "40 / 120" with the bar one third full.
            this.frame.getProgressBar().setMaximum((int) totalFiles);
            this.frame.getProgressBar().setMinimum(0);
            this.frame.getProgressBar().setValue((int) copied);
            this.frame.getProgressBar().setString(copied + " / " + totalFiles);
        });
    }
}
