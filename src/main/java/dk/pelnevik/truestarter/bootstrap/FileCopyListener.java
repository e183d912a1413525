/*
 * Callback receiving a total file count and counts of copied files.
 */
package dk.pelnevik.truestarter.bootstrap;

public interface FileCopyListener {
    String PROPERTY = "bootstrap.copy_listener";

    void setTotalFiles(long totalFiles);
    void addCopied(long copiedFiles);
}
