/*
 * Runs UpdateDownloader against two repositories: remote, served by Fixtures.serve from dir/remote
 * through an HttpServer, and local, a plain directory reached by file URI. place writes an item's
 * content into a repository directory and returns its item, and Fixtures.updateData turns entries
 * into the update data passed to download. The tests check which items are fetched and what
 * happens to files already at their final target under root/launcher/libraries. They also cover
 * the checks that stop everything before downloading and the fallback jar download when no update
 * data exists. A fresh server is started before each test and stopped after it.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import static dk.pelnevik.truestarter.bootstrap.Fixtures.entry;
import static dk.pelnevik.truestarter.bootstrap.Fixtures.place;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dk.pelnevik.pdl.AsyncDownloadSupport;
import dk.pelnevik.pdl.DownloadResponse;
import dk.pelnevik.truestarter.bootstrap.Fixtures;
import dk.pelnevik.truestarter.bootstrap.NotEnoughSpaceException;
import dk.pelnevik.truestarter.bootstrap.NotUniqueException;
import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.UpdateDataProvider;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.LibraryEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenCoordinates;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateDownloaderTest {
    /**
     * Distinct contents let each download be matched to its item.
     */
    private static final byte[] MAIN = "main module".getBytes(StandardCharsets.UTF_8);
    private static final byte[] LIBRARY = "library".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;
    private HttpServer server;
    private MavenRepo remote;
    private MavenRepo local;
    private final Map<String, MavenRepo> repositories = new HashMap<>();

    @BeforeEach
    void serveRepositories() throws IOException {
        server = Fixtures.serve(dir.resolve("remote"));
        remote = new MavenRepo("remote", Fixtures.uri(server, ""), false);
        local = new MavenRepo("local", Files.createDirectories(dir.resolve("local")).toUri(), true);
        repositories.put("remote", remote);
        repositories.put("local", local);
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    /**
     * Each call builds a downloader rooted at dir/root with a progress listener that ignores every
     * call.
     */
    private UpdateDownloader downloader() {
        return Fixtures.downloader(dir.resolve("root"), repositories, items -> (item, total, delta) -> { });
    }

    @Test
    void fetchesTheItemsThatFitThisMachineFromRemoteAndLocalRepositories() throws Exception {
        // Any system other than the current one, so a predicate naming only that system excludes
        // the item on this machine.
        OperatingSystem other = OperatingSystem.getCurrentPlatform() == OperatingSystem.WINDOWS
                ? OperatingSystem.LINUX : OperatingSystem.WINDOWS;
        DownloadItem main = place(remote, dir.resolve("remote"), "g:main:1.0-20240101.120000-3", MAIN, null);
        DownloadItem library = place(local, dir.resolve("local"), "g:library:2.0", LIBRARY, null);
        // Not placed in any repository: fetching it would fail.
        DownloadItem excluded = new DownloadItem(MavenCoordinates.wrap("g:natives:1.0"), "remote",
                Collections.emptySet(), 1, new DownloadPredicate(null, null, EnumSet.of(other)));

        AsyncDownloadSupport<WrappedDownloadItem> support = downloader().download(Fixtures.updateData(repositories,
                entry("main", new MainModule("Main"), main),
                entry("libraries", new LibraryEntry(Collections.singleton("launcher")), library, excluded)));

        // Only main and library were fetched, since the excluded item produced no download, and
        // both downloads succeeded and were copied.
        assertEquals(2, support.getDownloads().size());
        assertEquals(support.getDownloads(), support.getSuccessDownloads());
        assertEquals(support.getDownloads(), support.getCopiedDownloads());
        for (DownloadResponse<WrappedDownloadItem> response : support.getDownloads()) {
            // Downloads are told apart by item name, so their order does not matter.
            byte[] expected = response.getItem().getName().equals("main") ? MAIN : LIBRARY;
            assertArrayEquals(expected, Files.readAllBytes(response.getItem().getDownloadTarget()));
        }
    }

    @Test
    void aGoodFileInPlaceIsKeptAndABadOneIsFetchedAgain() throws Exception {
        DownloadItem good = place(remote, dir.resolve("remote"), "g:good:1.0", MAIN, null);
        DownloadItem bad = place(local, dir.resolve("local"), "g:bad:1.0", LIBRARY, null);
        Path libraries = dir.resolve("root/launcher/libraries");
        // The good item gets its real bytes at its final target, and the bad one gets the text
        // 'corrupt'.
        for (DownloadItem item : new DownloadItem[]{good, bad}) {
            Path finalTarget = libraries.resolve(MavenRepo.getPath(item.getCoordinates(), true));
            Files.createDirectories(finalTarget.getParent());
            Files.write(finalTarget, item == good ? MAIN : "corrupt".getBytes(StandardCharsets.UTF_8));
        }

        AsyncDownloadSupport<WrappedDownloadItem> support = downloader().download(Fixtures.updateData(repositories,
                entry("libraries", new LibraryEntry(Collections.singleton("launcher")), good, bad)));

        // Both end as successes, but only the bad one is among the copied downloads; its fresh
        // bytes sit in its download target and nothing remains at its final target.
        assertEquals(2, support.getSuccessDownloads().size());
        DownloadResponse<WrappedDownloadItem> copied = support.getCopiedDownloads().iterator().next();
        assertEquals(1, support.getCopiedDownloads().size());
        assertEquals("bad", copied.getItem().getName());
        assertArrayEquals(LIBRARY, Files.readAllBytes(copied.getItem().getDownloadTarget()));
        assertFalse(Files.exists(copied.getItem().getFinalTarget()));
    }

    @Test
    void duplicateNamesAndTooLittleDiskStopBeforeDownloading() throws Exception {
        // Two items with the same artifact id 'same' in different groups make download throw
        // NotUniqueException.
        DownloadItem first = place(remote, dir.resolve("remote"), "g1:same:1.0", MAIN, null);
        DownloadItem second = place(remote, dir.resolve("remote"), "g2:same:1.0", MAIN, null);
        assertThrows(NotUniqueException.class, () -> downloader().download(Fixtures.updateData(repositories,
                entry("libraries", new LibraryEntry(Collections.singleton("game")), first, second))));

        // The item declares Long.MAX_VALUE / 4 bytes and is never placed in a repository; the
        // space check fails, and the NotEnoughSpaceException arrives as the cause of a
        // RuntimeException.
        DownloadItem huge = new DownloadItem(MavenCoordinates.wrap("g:huge:1.0"), "remote",
                Collections.emptySet(), Long.MAX_VALUE / 4, null);
        RuntimeException e = assertThrows(RuntimeException.class, () -> downloader().download(
                Fixtures.updateData(repositories, entry("huge", new MainModule("Main"), huge))));
        assertTrue(e.getCause() instanceof NotEnoughSpaceException);
    }

    @Test
    void withoutUpdateDataTheFallbackJarIsDownloadedWholeToItsTempTarget() throws Exception {
        // Only the fallback jar is served and missing/update.json is not, so provide throws
        // IOException.
        Files.createDirectories(dir.resolve("remote/fallback"));
        Files.write(dir.resolve("remote/fallback/bootstrap.jar"), MAIN);
        UpdateDataProvider provider = new UpdateDataProvider(Fixtures.config(dir.resolve("root"),
                Fixtures.uri(server, "missing/update.json"), Fixtures.uri(server, "fallback/bootstrap.jar")),
                new StringSubstitutor(new HashMap<>()));
        assertThrows(IOException.class, provider::provide);

        // fallbackDownload gets the fallback URI from the provider and downloads it without any
        // update data.
        AsyncDownloadSupport<WrappedDownloadItem> support = downloader().fallbackDownload(provider.fallbackUri());

        // The single fallback item is both a success and a copied download, and its download
        // target holds the whole served content.
        assertEquals(1, support.getCopiedDownloads().size());
        assertEquals(support.getCopiedDownloads(), support.getSuccessDownloads());
        WrappedDownloadItem item = support.getCopiedDownloads().iterator().next().getItem();
        assertArrayEquals(MAIN, Files.readAllBytes(item.getDownloadTarget()));
    }
}
