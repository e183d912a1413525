/*
 * Static helpers that build the tests' world: they write artifact bytes where a repository of a
 * given kind keeps them and describe each as a download item with its size and SHA-1, gather items
 * into entries and entries into update data with fixed settings, write that data to a file, and
 * create the config and downloader the program wires together. serve and uri expose a folder over
 * HTTP so these files can be fetched; place and write are called before a server reads the folder.
 */
package dk.pelnevik.truestarter.bootstrap;

import com.sun.net.httpserver.HttpServer;
import dk.pelnevik.truestarter.bootstrap.crash.ReportSenderFactory;
import dk.pelnevik.truestarter.bootstrap.download.ListenerFactory;
import dk.pelnevik.truestarter.bootstrap.download.RequestProvider;
import dk.pelnevik.truestarter.bootstrap.download.UpdateDownloader;
import dk.pelnevik.truestarter.bootstrap.metadata.auth.MojangAuthSettings;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.EntryData;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.Settings;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.UpdaterConfig;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenCoordinates;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;
import dk.pelnevik.truestarter.bootstrap.metadata.update.SimpleCheckSum;
import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;
import dk.pelnevik.truestarter.bootstrap.ser.UpdateDataSer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;

import org.apache.commons.text.StringSubstitutor;

/**
 * Test data: repositories in Maven layout, update data and the parts the program wires together.
 */
public final class Fixtures {
    /**
     * Read and set only inside the synchronized setupLogging.
     */
    private static boolean loggingSetUp;

    private Fixtures() {
    }

    /**
     * Each entry point runs LoggerSettings.setup once a JVM; the tests share one JVM.
     */
    public static synchronized void setupLogging() {
        if (!loggingSetUp) {
            LoggerSettings.setup("bootstrap-test");
            loggingSetUp = true;
        }
    }

    public static String sha1(byte[] content) throws NoSuchAlgorithmException {
        // %040x pads to 40 hex digits, two per byte of the 20-byte SHA-1, so digests with leading
        // zero bytes keep their length and compare with SimpleCheckSum's text.
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(content)));
    }

    /**
     * Writes the content where the repository keeps the artifact and describes it with its size
     * and SHA-1.
     */
    public static DownloadItem place(MavenRepo repo, Path repoRoot, String coordinates, byte[] content,
                                     DownloadPredicate predicate) throws Exception {
        MavenCoordinates mavenCoordinates = MavenCoordinates.wrap(coordinates);
        // The relative path depends on whether the repository is local, so the file lands where
        // that repository is read.
        Path file = repoRoot.resolve(MavenRepo.getPath(mavenCoordinates, repo.isLocal()));
        Files.createDirectories(file.getParent());
        Files.write(file, content);
        // Checksum and size come from the same bytes just written, so a download of this file
        // should verify.
        return new DownloadItem(mavenCoordinates, repo.getId(),
                Collections.singleton(new SimpleCheckSum(sha1(content), "SHA-1")), content.length, predicate);
    }

    public static UpdateEntry entry(String id, EntryData data, DownloadItem... items) {
        // Insertion order of the items is kept; a repeated item is kept once.
        return new UpdateEntry(id, new LinkedHashSet<>(Arrays.asList(items)), data);
    }

    public static UpdateData updateData(Map<String, MavenRepo> repositories, UpdateEntry... entries) throws Exception {
        Map<String, UpdateEntry> entryMap = new HashMap<>();
        for (UpdateEntry entry : entries) {
            // Keyed by id; a later entry with the same id replaces an earlier one.
            entryMap.put(entry.getId(), entry);
        }
        // Every settings URL and URI below is built from this one base.
        String base = "http://127.0.0.1:1/";
        MojangAuthSettings auth = new MojangAuthSettings(new URL(base + "api"), new URL(base + "auth"),
                new URL(base + "session"), new URL(base + "legacy"), new LinkedHashSet<>(Arrays.asList("a.test", "b.test")));
        Settings settings = new Settings("MOJANG", auth, URI.create(base + "meta"), URI.create(base + "assets"),
                URI.create(base + "repo/"), new URL(base + "report"), new URL(base + "vote"));
        return new UpdateData(entryMap, repositories, settings);
    }

    /**
     * Parent folders are created first so a path inside a fresh temp folder works.
     */
    public static void write(Path file, UpdateData updateData) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, new UpdateDataSer().serialize(updateData).toString().getBytes(StandardCharsets.UTF_8));
    }

    public static BootstrapConfig config(Path launcherRoot, URI updateDataUri, URI fallbackUri) throws IOException {
        // The caller's update data and fallback URIs are used; the other values are fixed for
        // tests.
        UpdaterConfig updaterConfig = new UpdaterConfig(updateDataUri, fallbackUri, URI.create("file:/unused"),
                "bootstrap-test", "stable");
        // A fresh random UUID each call.
        return new BootstrapConfig(Proxy.NO_PROXY, launcherRoot, updaterConfig,
                new ReportSenderFactory().create(Proxy.NO_PROXY, new RecordingReportHandler()), UUID.randomUUID());
    }

    public static UpdateDownloader downloader(Path launcherRoot, Map<String, MavenRepo> repositories,
                                              ListenerFactory listenerFactory) {
        // An empty substitution map, so placeholders in paths are left as they are.
        RequestProvider requestProvider = new RequestProvider(new DirectoryProvider(launcherRoot),
                new StringSubstitutor(new HashMap<>()), Proxy.NO_PROXY, repositories);
        return new UpdateDownloader(OperatingSystem.getCurrentPlatform(), ForkJoinPool.commonPool(),
                requestProvider, listenerFactory);
    }

    /**
     * Serves the files of the folder on 127.0.0.1 at a free port; 404 where there is none.
     */
    public static HttpServer serve(Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The leading '/' is dropped so the request path resolves inside the folder.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                // Length is sent up front from the file size.
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                // -1 tells the server there is no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static URI uri(HttpServer server, String path) {
        // path is expected without a leading '/'.
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/" + path);
    }
}
