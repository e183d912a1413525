/*
 * Checks that a download that cannot succeed makes Bootstrap.start fail with UpdateFailedException
 * while keeping the underlying errors. The update data holds one launcher item that is never
 * placed in the empty local repository.
 */
package dk.pelnevik.truestarter.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dk.pelnevik.pdl.RetryException;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenCoordinates;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherStarterTest {
    @TempDir
    Path dir;

    @Test
    void aFailedDownloadStopsTheUpdateWithItsCause() throws Exception {
        MavenRepo repo = new MavenRepo("local", Files.createDirectories(dir.resolve("repo")).toUri(), true);
        Map<String, MavenRepo> repositories = Collections.singletonMap("local", repo);
        DownloadItem missing = new DownloadItem(MavenCoordinates.wrap("g:missing:1.0"), "local",
                Collections.emptySet(), 1, null);
        Fixtures.write(dir.resolve("update.json"), Fixtures.updateData(repositories,
                Fixtures.entry("launcher", new MainModule("Main"), missing)));
        // The progress factory returns a listener that ignores every call, and downloads run on
        // the common pool.
        Bootstrap bootstrap = new Bootstrap(Fixtures.config(dir.resolve("root"), dir.resolve("update.json").toUri(),
                dir.resolve("fallback.jar").toUri()), items -> (item, total, delta) -> { }, ForkJoinPool.commonPool());

        UpdateFailedException e = assertThrows(UpdateFailedException.class, bootstrap::start);
        // One item failed, so the count is one; the cause is a RetryException wrapping the
        // FileNotFoundException for the absent file and carrying three suppressed exceptions.
        assertEquals("1 failed download(s)", e.getMessage());
        assertTrue(e.getCause() instanceof RetryException);
        assertTrue(e.getCause().getCause() instanceof FileNotFoundException);
        assertEquals(3, e.getCause().getSuppressed().length);
    }
}
