/*
 * Tests the download library against an in-memory request that serves a ten-byte array or fails
 * with queued exceptions. The plain manager is checked for copying, stage order, progress totals
 * and per-checksum results, and is expected to succeed only when the copied size matches the
 * declared size and nothing failed. The retry wrapper is checked for attempt counts and how
 * failures are chained, and DownloadSupport for sorting responses into success, failure and copied
 * sets.
 */
package dk.pelnevik.pdl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dk.pelnevik.truestarter.bootstrap.Fixtures;
import dk.pelnevik.truestarter.bootstrap.metadata.update.SimpleCheckSum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DownloadLibraryTest {
    /**
     * Ten ASCII digits, so requests declaring BYTES.length expect exactly 10 bytes.
     */
    private static final byte[] BYTES = "0123456789".getBytes(StandardCharsets.UTF_8);

    /**
     * Serves BYTES, or fails with the next queued exception.
     */
    private static final class Request implements DownloadRequest {
        /**
         * Each newInputStream call takes one queued exception; once the queue is empty the call
         * succeeds, so Request(10, a, b) fails twice and then serves BYTES.
         */
        private final Queue<IOException> failures = new LinkedList<>();
        private final Set<CheckSum> checkSums = new HashSet<>();
        /**
         * Reset on every newOutputStream call, so the bytes seen after a retry are only those of
         * the last attempt.
         */
        private final ByteArrayOutputStream target = new ByteArrayOutputStream();
        private final long size;

        private Request(long size, IOException... failures) {
            this.size = size;
            this.failures.addAll(Arrays.asList(failures));
        }

        @Override
        public String getName() {
            return "request";
        }

        @Override
        public InputStream newInputStream() throws IOException {
            if (!failures.isEmpty()) {
                // The queued instance itself is thrown, so tests can check identity with
                // assertSame.
                throw failures.poll();
            }
            return new ByteArrayInputStream(BYTES);
        }

        @Override
        public OutputStream newOutputStream() {
            target.reset();
            return target;
        }

        @Override
        public Set<CheckSum> getCheckSums() {
            return checkSums;
        }

        @Override
        public long getSize() {
            return size;
        }
    }

    @Test
    void copiesWithStagesInOrderAndChecksEveryChecksum() throws Exception {
        Request request = new Request(BYTES.length);
        SimpleCheckSum right = new SimpleCheckSum(Fixtures.sha1(BYTES), "SHA-1");
        SimpleCheckSum wrong = new SimpleCheckSum("00000000000000000000000000000000", "MD5");
        // Both checksums go on one request; the zero MD5 text is expected not to match, so the
        // download copies but does not succeed.
        request.checkSums.addAll(Arrays.asList(right, wrong));
        List<String> stages = new ArrayList<>();
        long[] reported = new long[1];

        DownloadResponse<Request> response = new DownloadManagerImpl<Request>(3).download(request,
                new DownloadListener<Request>() {
                    @Override
                    public void onDownloading(Request r, long total, long delta) {
                        reported[0] += delta;
                    }

                    @Override
                    public void onStageChange(Request r, DownloadStage stage) {
                        stages.add(stage.getStageId());
                    }
                });

        assertEquals(Arrays.asList("DOWNLOADING", "CHECKSUM", "COMPLETED"), stages);
        assertArrayEquals(BYTES, request.target.toByteArray());
        assertEquals(BYTES.length, response.getTotalDownloaded());
        // The deltas passed to onDownloading must add up to every byte copied: 10.
        assertEquals(BYTES.length, reported[0]);
        for (CheckSumResult result : response.getCheckSumResults()) {
            // Identity decides which result must be valid: only the SHA-1 of BYTES.
            assertEquals(result.getCheckSum() == right, result.isValid());
        }
        assertTrue(response.isCopied());
        // Copied is true because all bytes arrived; success is false because the MD5 check failed.
        assertFalse(response.isSuccess());
    }

    @Test
    void successNeedsExactlyTheExpectedSizeAndNoFailure() {
        DownloadManagerImpl<Request> manager = new DownloadManagerImpl<>();
        assertTrue(manager.download(new Request(BYTES.length)).isSuccess());
        // Declared 11 but 10 bytes copied, so the size mismatch alone makes it fail.
        assertFalse(manager.download(new Request(BYTES.length + 1)).isSuccess());

        DownloadResponse<Request> failed = manager.download(new Request(BYTES.length, new IOException("down")));
        assertFalse(failed.isSuccess());
        // The failure comes from opening the input, before any byte is written, so nothing counts
        // as copied.
        assertFalse(failed.isCopied());
        assertEquals("down", failed.getException().get().getMessage());
    }

    @Test
    void retriesCountAttemptsAndKeepTheFirstFailureAsCause() {
        IOException first = new IOException("first");
        IOException second = new IOException("second");
        List<Integer> retries = new ArrayList<>();
        RetryDownloadListener<Request> listener = new RetryDownloadListener<Request>() {
            @Override
            public void onDownloading(Request request, long total, long delta) {
            }

            @Override
            public void onRetry(Request request, int retry, long totalDownloaded) {
                retries.add(retry);
            }
        };
        // Two retries give up to three attempts in all.
        RetryDownloadManager<Request> manager = RetryDownloadManager.of(new DownloadManagerImpl<>(), 2);

        RetryDownloadResponse<Request> failed = manager.download(
                new Request(BYTES.length, first, second, new IOException("third")), listener);
        // Three queued failures use every attempt; the test expects onRetry once per attempt,
        // numbered from 0.
        assertEquals(3, failed.getAttempts());
        assertEquals(Arrays.asList(0, 1, 2), retries);
        assertFalse(failed.isSuccess());
        // The first failure becomes the cause of the reported exception and the other two are
        // added as suppressed: 1 + 2 = 3.
        assertSame(first, failed.getException().get().getCause());
        assertEquals(2, failed.getException().get().getSuppressed().length);

        // One queued failure, then success: two attempts.
        RetryDownloadResponse<Request> recovered = manager.download(new Request(BYTES.length, second), listener);
        assertEquals(2, recovered.getAttempts());
        assertTrue(recovered.isSuccess());
        // The earlier failure is still reported.
        assertSame(second, recovered.getException().get().getCause());
    }

    @Test
    void supportSortsResponsesAndThrowsOnlyWhenOneFailed() {
        DownloadManagerImpl<Request> manager = new DownloadManagerImpl<>();
        DownloadResponse<Request> ok = manager.download(new Request(BYTES.length));
        // Declared size 1 and a failure on opening, so this response is neither successful nor
        // copied.
        DownloadResponse<Request> bad = manager.download(new Request(1, new IOException("x")));
        DownloadSupport<Request> support = DownloadSupport.wrapSync(new HashSet<>(Arrays.asList(ok, bad)));

        assertEquals(Collections.singleton(ok), support.getSuccessDownloads());
        assertEquals(Collections.singleton(bad), support.getFailedDownloads());
        assertEquals(Collections.singleton(ok), support.getCopiedDownloads());
        IllegalStateException thrown = new IllegalStateException();
        // With one failed response the supplier's exception is thrown as it is.
        assertSame(thrown, assertThrows(IllegalStateException.class, () -> support.throwIfFailed(() -> thrown)));
        // Only successful responses, so this call must return without throwing.
        DownloadSupport.wrapSync(Collections.singleton(ok)).throwIfFailed(IllegalStateException::new);
    }
}
