/*
 * Describes one download from a URI, opened through the given proxy, into a target file. It
 * declares no checksums and no size.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import dk.pelnevik.pdl.CheckSum;
import dk.pelnevik.pdl.DownloadRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

public class FallbackDownload implements DownloadRequest {
    private final Path downloadTarget;
    private final URI source;
    private final Proxy proxy;

    public FallbackDownload(Path downloadTarget, URI source, Proxy proxy) {
        this.downloadTarget = downloadTarget;
        this.source = source;
        this.proxy = proxy;
    }

    @Override
    public String getName() {
        return "Fallback updater";
    }

    @Override
    public InputStream newInputStream() throws IOException {
        // The connection is opened through the stored proxy, and the response stream is returned
        // as is.
        return source.toURL().openConnection(proxy).getInputStream();
    }

    @Override
    public OutputStream newOutputStream() throws IOException {
        // Any old file is removed first and the parent directories are created, so each stream
        // starts a new file.
        Files.deleteIfExists(downloadTarget);
        Files.createDirectories(downloadTarget.getParent());
        return Files.newOutputStream(downloadTarget);
    }

    @Override
    public Set<CheckSum> getCheckSums() {
        return Collections.emptySet();
    }

    @Override
    public long getSize() {
        // Returns -1 instead of a real size; no length is looked up.
        return -1L;
    }
}
