/*
 * Input stream wrapper that reports progress. Each read or skip that does not signal end of stream
 * adds to a running byte count and calls the listener with the new total and the increase. The
 * underlying stream is opened from the request in the constructor.
 */
package dk.pelnevik.pdl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Objects;

public class ListeningInputStream<I extends DownloadRequest, L extends DownloadListener<I>> extends FilterInputStream {
    private final I request;
    private final L listener;
    private long accumulatedSize;

    protected ListeningInputStream(I request, L listener) throws IOException {
        super(Objects.requireNonNull(request.newInputStream(), "inputStream"));
        this.request = Objects.requireNonNull(request, "request");
        this.listener = Objects.requireNonNull(listener, "listener");
    }

    @Override
    public int read() throws IOException {
        int read = super.read();
        if (read > -1) {
            // a single byte was read; the return value is its content, not a count
            accumulatedSize += 1;
            listener.onDownloading(request, accumulatedSize, 1);
        }
        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = super.read(b, off, len);
        // A result of -1 means end of stream and is not reported. A read of zero bytes is still
        // reported, with an increase of 0.
        if (read > -1) {
            accumulatedSize += read;
            listener.onDownloading(request, accumulatedSize, read);
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        long skip = super.skip(n);
        // Skipped bytes count toward the total, and the listener is called even when nothing was
        // skipped.
        accumulatedSize += skip;
        listener.onDownloading(request, accumulatedSize, skip);
        return skip;
    }

    public long getAccumulatedSize() {
        return accumulatedSize;
    }

    public static <I extends DownloadRequest, L extends DownloadListener<I>>
    ListeningInputStream<I, L> of(I request, L listener) throws IOException {
        return new ListeningInputStream<>(request, listener);
    }
}
