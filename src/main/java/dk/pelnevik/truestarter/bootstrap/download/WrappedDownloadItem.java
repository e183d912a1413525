/*
 * Adapts a DownloadItem into a DownloadRequest that reads from the source URI through the given
 * proxy and writes to downloadTarget, with size and checksums taken from the item. finalTarget and
 * the UpdateEntry are carried along for whoever handles the finished file. Equality and hashing
 * cover the item, both paths and the entry, but not the proxy or the source.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import dk.pelnevik.pdl.CheckSum;
import dk.pelnevik.pdl.DownloadRequest;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class WrappedDownloadItem implements DownloadRequest {
    private final Proxy proxy;
    private final DownloadItem item;
    private final Path downloadTarget;
    private final Path finalTarget;
    private final URI source;
    private final UpdateEntry entry;

    public WrappedDownloadItem(Proxy proxy, DownloadItem item, Path downloadTarget, Path finalTarget, URI source, UpdateEntry entry) {
        this.proxy = Objects.requireNonNull(proxy, "proxy");
        this.item = Objects.requireNonNull(item, "item");
        this.downloadTarget = Objects.requireNonNull(downloadTarget, "downloadTarget");
        this.finalTarget = Objects.requireNonNull(finalTarget, "finalTarget");
        this.source = Objects.requireNonNull(source, "source");
        this.entry = Objects.requireNonNull(entry, "entry");
    }

    @Override
    public String getName() {
        return this.item.getCoordinates().getArtifactId();
    }

    @Override
    public InputStream newInputStream() throws IOException {
        // Each call opens a new connection and reads the resource from its start, so a repeated
        // call never resumes part way.
        return source.toURL().openConnection(proxy).getInputStream();
    }
    @Override
    public OutputStream newOutputStream() throws IOException {
        // Any leftover file from an earlier attempt is removed first. Missing parent directories
        // are created because Files.newOutputStream does not create them, so downloadTarget must
        // have a parent.
        Files.deleteIfExists(downloadTarget);
        Files.createDirectories(downloadTarget.getParent());
        return Files.newOutputStream(downloadTarget);
    }

    public Path getDownloadTarget() {
        return downloadTarget;
    }

    public Path getFinalTarget() {
        return finalTarget;
    }

    public UpdateEntry getEntry() {
        return entry;
    }

    @Override
    public Set<CheckSum> getCheckSums() {
        // Read-only view, so callers cannot change the item's checksum set through this request.
        return Collections.unmodifiableSet(item.getCheckSums());
    }

    @Override
    public long getSize() {
        return item.getSize();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrappedDownloadItem other = (WrappedDownloadItem) o;
        // Proxy and source are not compared, so two requests for the same item, targets and entry
        // are equal even if their URIs differ. hashCode uses the same four fields to stay
        // consistent with this.
        return item.equals(other.item)
                && downloadTarget.equals(other.downloadTarget)
                && finalTarget.equals(other.finalTarget)
                && entry.equals(other.entry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, downloadTarget, finalTarget, entry);
    }
}
