/*
 * Wraps another download manager so that a file already on disk is kept when it matches all of its
 * checksums. A missing file goes straight to the parent. A present file is hashed with each
 * checksum's digest, and any mismatch deletes it and delegates to the parent. A file that passes
 * is reported to the listener as fully downloaded and completed, with no network transfer.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import dk.pelnevik.pdl.CheckSum;
import dk.pelnevik.pdl.CheckSumResult;
import dk.pelnevik.pdl.DownloadListener;
import dk.pelnevik.pdl.DownloadManager;
import dk.pelnevik.pdl.DownloadManagerImpl;
import dk.pelnevik.pdl.DownloadResponse;
import dk.pelnevik.pdl.DownloadResponseImpl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class PreCheckedDownloader<I extends WrappedDownloadItem> implements DownloadManager<I> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PreCheckedDownloader.class);
    /**
     * Derived from the shared download marker; it tags this class's trace logs.
     */
    protected static final Marker MARKER = DownloadManager.appendMarker(DOWNLOAD_MARKER, PreCheckedDownloader.class);
    private final DownloadManager<I> parent;

    private PreCheckedDownloader(DownloadManager<I> parent) {
        this.parent = Objects.requireNonNull(parent, "parent");
    }

    @Override
    public DownloadResponse<I> download(I item, DownloadListener<I> downloadListener) {
        Path savePath = item.getFinalTarget();
        Set<CheckSumResult> checkSumResults = new HashSet<>(1);
        if (Files.notExists(savePath)) {
            LOGGER.trace(MARKER, "File not exist {}, downloading", savePath.toAbsolutePath());
            return parent.download(item, downloadListener);
        }

        // The checksum stage is announced only for files that exist; the missing-file path above
        // leaves all stages to the parent.
        downloadListener.onStageChange(item, DownloadManagerImpl.STAGE_CHECKSUM);
        // An item with no checksums leaves the results empty, so an existing file is then accepted
        // as good.
        for (CheckSum checkSum : item.getCheckSums()) {
            try {
                byte[] digest = digest(savePath, checkSum.newMessageDigest());
                checkSumResults.add(new CheckSumResult(checkSum, digest, checkSum.checkSumEquals(digest)));
            } catch (IOException | NoSuchAlgorithmException e) {
                // A read or algorithm failure records an empty digest and ends the check with a
                // failed response carrying the cause; no download is attempted.
                checkSumResults.add(new CheckSumResult(checkSum, new byte[0], false));
                return new DownloadResponseImpl<>(item, 0, checkSumResults, e, false);
            }
        }
        // One invalid result is enough: the file is deleted and the parent's download response is
        // returned.
        for (CheckSumResult checkSumResult : checkSumResults) {
            if (!checkSumResult.isValid()) {
                try {
                    LOGGER.trace(MARKER, "Checksum invalid {}, got {}", savePath.toAbsolutePath(),
                            bytesToHex(checkSumResult.getDownloadedCheckSum()));
                    if (Files.notExists(savePath)) {
                        LOGGER.trace(MARKER, "Weird, file {} was removed, but it was present in previous check", savePath);
                    }
                    // Removes the bad copy before the parent downloads the file again.
                    Files.deleteIfExists(savePath);
                    return parent.download(item, downloadListener);
                } catch (IOException e) {
                    // If the delete fails, the failure is returned with the checksum results
                    // gathered so far.
                    return new DownloadResponseImpl<>(item, 0, checkSumResults, e, false);
                }
            }
        }

        LOGGER.trace(MARKER, "File is good. {}", savePath.toAbsolutePath());
        // Reports full progress (size of size), so listeners see the skipped item as finished.
        downloadListener.onDownloading(item, item.getSize(), item.getSize());
        downloadListener.onStageChange(item, DownloadManagerImpl.STAGE_COMPLETED);
        // The byte count is the item's declared size, even though nothing was transferred.
        return new DownloadResponseImpl<>(item, item.getSize(), checkSumResults, null, false);
    }

    public static <I extends WrappedDownloadItem> PreCheckedDownloader<I> of(DownloadManager<I> downloadManager) {
        return new PreCheckedDownloader<>(downloadManager);
    }

    private static byte[] digest(Path path, MessageDigest messageDigest) throws IOException {
        try (InputStream source = Files.newInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            // Stops at end of stream (-1); for a non-empty buffer, InputStream.read returns at
            // least one byte otherwise.
            while ((n = source.read(buf)) > 0) {
                messageDigest.update(buf, 0, n);
            }
            return messageDigest.digest();
        }
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0..255 turns a negative byte such as -1 into 255, which maps to FF
            // instead of a negative index.
            int b = bytes[i] & 0xFF;
            // Example: 0x3C has high nibble 3 and low nibble C, so it is written as '3' then 'C'.
            hex[i * 2] = HEX_CHARS[b >>> 4];
            hex[i * 2 + 1] = HEX_CHARS[b & 0x0F];
        }
        return new String(hex);
    }
}
