/*
 * A downloadable item: a name used in logs, factories for new source and target streams, the
 * expected checksums, and the expected size in bytes.
 */
package dk.pelnevik.pdl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public interface DownloadRequest {
    String getName();

    InputStream newInputStream() throws IOException;

    OutputStream newOutputStream() throws IOException;

    Set<CheckSum> getCheckSums();

    long getSize();
}
