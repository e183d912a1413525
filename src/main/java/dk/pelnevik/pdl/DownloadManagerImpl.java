/*
 * Performs a blocking download. It opens the request's input stream, wraps it first in a
 * ListeningInputStream that reports progress and then in a MultiDigestInputStream that feeds each
 * configured digest, and copies the bytes to the request's output stream. It then compares each
 * digest with its expected value. The listener sees the stages DOWNLOADING, CHECKSUM and COMPLETED
 * in that order. Exceptions are caught and returned inside the response instead of being thrown.
 */
package dk.pelnevik.pdl;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class DownloadManagerImpl<I extends DownloadRequest> implements DownloadManager<I> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DownloadManagerImpl.class);
    protected static final Marker MARKER = DownloadManager.appendMarker(DOWNLOAD_MARKER, DownloadManagerImpl.class);
    public static final DownloadStage STAGE_DOWNLOADING = DownloadStage.of("DOWNLOADING");
    public static final DownloadStage STAGE_CHECKSUM = DownloadStage.of("CHECKSUM");
    public static final DownloadStage STAGE_COMPLETED = DownloadStage.of("COMPLETED");

    private final int bufferSize;

    public DownloadManagerImpl() {
        // Defaults to a buffer of 8192 bytes for each read.
        this(8192);
    }

    public DownloadManagerImpl(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public DownloadResponse<I> download(I request, DownloadListener<I> listener) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(listener, "listener");
        LOGGER.trace(MARKER, "Downloading {}", request.getName());
        // Stays empty until the checksum stage, so a failure during copying returns no checksum
        // results.
        Set<CheckSumResult> checkSumResults = Collections.emptySet();
        long totalDownloaded = 0;
        // Try-with-resources closes target first and then source, whether copying succeeds or
        // fails.
        try (MultiDigestInputStream source = MultiDigestInputStream.of(
                ListeningInputStream.of(request, listener),
                request.getCheckSums());
             OutputStream target = request.newOutputStream()) {
            listener.onStageChange(request, STAGE_DOWNLOADING);
            LOGGER.trace(MARKER, "Downloading {}, stage {}", request.getName(), STAGE_DOWNLOADING.getStageId());
            byte[] buf = new byte[bufferSize];
            int n;
            while ((n = source.read(buf)) > 0) {
                target.write(buf, 0, n);
                // Counts the bytes written. isSuccess later compares this total with the request's
                // declared size, for example 10000 bytes read as 8192 and then 1808.
                totalDownloaded += n;
            }

            listener.onStageChange(request, STAGE_CHECKSUM);
            LOGGER.trace(MARKER, "Downloading {}, stage {}", request.getName(), STAGE_CHECKSUM.getStageId());
            checkSumResults = new HashSet<>(request.getCheckSums().size());
            for (Map.Entry<CheckSum, MessageDigest> entry : source.getDigests().entrySet()) {
                // digest() completes and resets each MessageDigest, so each digest is read only
                // once here.
                byte[] digest = entry.getValue().digest();
                if (entry.getKey().checkSumEquals(digest)) {
                    checkSumResults.add(new CheckSumResult(entry.getKey(), digest, true));
                } else {
                    checkSumResults.add(new CheckSumResult(entry.getKey(), digest, false));
                }
            }

            listener.onStageChange(request, STAGE_COMPLETED);
            LOGGER.trace(MARKER, "Downloading {}, stage {}", request.getName(), STAGE_COMPLETED.getStageId());
            // A null exception and copied set to true mark the normal path. The catch block builds
            // the same response with copied set to false.
            return new DownloadResponseImpl<>(request, totalDownloaded, checkSumResults, null, true);
        } catch (Exception e) {
            LOGGER.trace(MARKER, "Failed to download {}", request.getName(), e);
            return new DownloadResponseImpl<>(request, totalDownloaded, checkSumResults, e, false);
        }
    }
}
