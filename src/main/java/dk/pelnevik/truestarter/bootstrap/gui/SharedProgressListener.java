package dk.pelnevik.truestarter.bootstrap.gui;

import javax.swing.JProgressBar;

/**
 * Holds byte totals for all downloads and shows them as a percentage on a 0 to 100 bar.
 */
public class SharedProgressListener {
    private final JProgressBar progressBar;
    private long totalSize;
    private long downloadedSize;

    public SharedProgressListener(JProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBar.setMinimum(0);
        this.progressBar.setMaximum(100);
        this.progressBar.setStringPainted(true);
    }

    public long getTotalSize() {
        onUpdate();
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        onUpdate();
    }

    public long getDownloadedSize() {
        onUpdate();
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
        onUpdate();
    }

    /**
     * Each getter and setter refreshes the bar from the fields; a setter does so after storing its
     * value, so the bar shows the latest totals.
     */
    protected void onUpdate() {
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }
        // For example, 512 of 2048 bytes gives 25.0, shown as "25.00% / 100%"; no total yet shows 0.
        double percents = totalSize == 0 ? 0.0D : (double) downloadedSize / totalSize * 100.0D;
        progressBar.setValue((int) percents);
        progressBar.setString(String.format("%.2f%% / 100%%", percents));
    }
}
