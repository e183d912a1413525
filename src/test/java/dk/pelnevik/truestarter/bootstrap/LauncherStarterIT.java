/*
 * Runs the built bootstrap end to end in a child JVM, against update data, repositories and a
 * fallback jar laid out as files under the temp directory. serveUpdate makes a fresh copy of the
 * bootstrap jar and compiles StubLauncher into a launcher jar. It places four items in a remote
 * and a local file-based repository and writes update.json, branches.json and fallback.jar beside
 * them, while served remembers each placed item with its bytes. Each test calls runChild with a
 * path to the update data, then uses awaitLine to read a log or output file from the launcher
 * root.
 */
package dk.pelnevik.truestarter.bootstrap;

import static dk.pelnevik.truestarter.bootstrap.Fixtures.entry;
import static dk.pelnevik.truestarter.bootstrap.Fixtures.place;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dk.pelnevik.truestarter.bootstrap.metadata.entry.BootstrapEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.LibraryEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J5, J6 and J7 end in System.exit and start JVMs, so each runs ChildBootstrap in a child JVM from
 * a copy of target/bootstrap.jar and checks what it left in the launcher root.
 */
class LauncherStarterIT {
    @TempDir
    Path dir;
    /**
     * The jar the child runs; it is a copy, so the build's bootstrap.jar stays as it is when this
     * one is overwritten.
     */
    private Path running;
    /**
     * Launcher root passed to the child; final targets and the asserted log and output files all
     * live under it.
     */
    private Path root;
    /**
     * Every item placed by serve, mapped to the exact bytes written, so tests can compare final
     * targets against them and find can look items up by artifact id.
     */
    private final Map<DownloadItem, byte[]> served = new HashMap<>();
    private final Map<String, MavenRepo> repositories = new HashMap<>();

    @BeforeEach
    void serveUpdate() throws Exception {
        // The bootstrap.jar system property must be set by the test run to the built jar.
        byte[] bootstrap = Files.readAllBytes(Paths.get(System.getProperty("bootstrap.jar")));
        running = Files.write(Files.createDirectories(dir.resolve("running")).resolve("bootstrap.jar"), bootstrap);
        root = dir.resolve("root");
        // Both repositories are plain directories reached through file URIs, so the child needs no
        // server.
        Path remoteRoot = Files.createDirectories(dir.resolve("served/remote"));
        Path localRoot = Files.createDirectories(dir.resolve("served/local"));
        MavenRepo remote = new MavenRepo("remote", remoteRoot.toUri(), false);
        MavenRepo local = new MavenRepo("local", localRoot.toUri(), true);
        repositories.put("remote", remote);
        repositories.put("local", local);

        Path classes = Files.createDirectories(dir.resolve("launcher-classes"));
        // Compiles stubs/StubLauncher.java, resolved against the working directory, into
        // launcher-classes; a return value of 0 means the compiler reported success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.toString(), "stubs/StubLauncher.java"));
        DownloadItem boot = serve(remote, remoteRoot, "dk.pelnevik:bootstrap:1.3", bootstrap);
        // The launcher jar holds only the compiled StubLauncher class, which the MainModule below
        // names as its main class.
        DownloadItem main = serve(remote, remoteRoot, "g:launcher:1.0-20240101.120000-3",
                jar("StubLauncher.class", Files.readAllBytes(classes.resolve("StubLauncher.class"))));
        // One-entry jars with different contents, one in each repository; below, launcher-lib is
        // scoped to launcher and game-lib to game.
        DownloadItem launcherLib = serve(local, localRoot, "g:launcher-lib:1.0", jar("a.txt", new byte[1]));
        DownloadItem gameLib = serve(remote, remoteRoot, "g:game-lib:1.0", jar("b.txt", new byte[2]));

        // Written under served/<LAUNCHER_ID>/stable/, which is where the placeholder path given to
        // runChild points for branch stable, the only branch listed in branches.json.
        Fixtures.write(dir.resolve("served/" + ChildBootstrap.LAUNCHER_ID + "/stable/update.json"),
                Fixtures.updateData(repositories,
                        entry("bootstrap", new BootstrapEntry(OperatingSystem.LINUX), boot),
                        entry("launcher", new MainModule("StubLauncher"), main),
                        entry("launcher-lib", new LibraryEntry(Collections.singleton("launcher")), launcherLib),
                        entry("game-lib", new LibraryEntry(Collections.singleton("game")), gameLib)));
        Files.write(dir.resolve("served/branches.json"), "{\"branches\": [\"stable\"]}".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("served/fallback.jar"), bootstrap);
    }

    @AfterAll
    static void removePreferences() throws Exception {
        // User preferences outlive the temp directory, so the node the tests read clientToken from
        // is removed after the last test.
        Preferences.userNodeForPackage(BootstrapConfig.class).node(ChildBootstrap.LAUNCHER_ID).removeNode();
    }

    /**
     * Places content in the repository directory with no download predicate and records the
     * returned item in served.
     */
    private DownloadItem serve(MavenRepo repo, Path repoRoot, String coordinates, byte[] content) throws Exception {
        DownloadItem item = place(repo, repoRoot, coordinates, content, null);
        served.put(item, content);
        return item;
    }

    /**
     * The bytes are taken only after try-with-resources closes the stream, since closing is what
     * writes the jar's central directory.
     */
    private static byte[] jar(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(content);
        }
        return bytes.toByteArray();
    }

    private Path finalTarget(DownloadItem item) {
        return root.resolve("launcher/libraries").resolve(MavenRepo.getPath(item.getCoordinates(), true));
    }

    /**
     * Runs the child without a display, so the bootstrap it restarts stops at its window.
     */
    private void runChild(String updateDataPath) throws Exception {
        // Location ChildBootstrap was loaded from; it is added after the running jar so the child
        // can load the test class.
        String testClasses = Paths.get(ChildBootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // After the class name come the root, the branches.json URI, the served directory URI with
        // updateDataPath appended, and the fallback URI, in that order.
        ProcessBuilder builder = new ProcessBuilder(OperatingSystem.getCurrentPlatform().getJavaExecutable().toString(),
                "-Dlauncher.root=" + root, "-cp", running + File.pathSeparator + testClasses,
                ChildBootstrap.class.getName(), root.toString(), dir.resolve("served/branches.json").toUri().toString(),
                dir.resolve("served").toUri() + updateDataPath, dir.resolve("served/fallback.jar").toUri().toString());
        builder.environment().remove("DISPLAY");
        // Standard error is merged into child.log so the whole output can serve as the failure
        // message below.
        Process process = builder.redirectErrorStream(true).redirectOutput(dir.resolve("child.log").toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), new String(Files.readAllBytes(dir.resolve("child.log")), StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 300 times at 100 ms intervals, about 30 seconds, and returns the whole text once
     * it contains line; a file that does not exist yet is simply polled again.
     */
    private static String awaitLine(Path file, String line) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (Files.exists(file)) {
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                if (text.contains(line)) {
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No '" + line + "' in " + file);
    }

    @Test
    void changedFilesAreCopiedIntoPlaceOverTheRunningJarWhichIsStartedAgain() throws Exception {
        // Nothing is in the root yet, so every served item has to be fetched first.
        runChild("%24%7BlauncherId%7D/%24%7Bbranch%7D/update.json");

        String log = awaitLine(root.resolve("logs/regular-updater.log"), "Starting regular bootstrap");
        // The regular updater's log names the running jar as the copy target.
        assertTrue(log.contains("to '" + running.toAbsolutePath() + "'"));
        for (Map.Entry<DownloadItem, byte[]> item : served.entrySet()) {
            assertArrayEquals(item.getValue(), Files.readAllBytes(finalTarget(item.getKey())));
        }
        // The relaunch command ends with -jar and the running jar's path, and launcher-started.txt
        // stays absent because the launcher did not run.
        assertTrue(log.contains("-jar, " + running.toAbsolutePath() + "]"));
        assertFalse(Files.exists(root.resolve("launcher-started.txt")));
    }

    @Test
    void withEverythingInPlaceTheLauncherStartsWithItsClasspathsAndSettings() throws Exception {
        // Pre-placing every served item at its final target lets the child start the launcher
        // instead of updating.
        for (Map.Entry<DownloadItem, byte[]> item : served.entrySet()) {
            Files.createDirectories(finalTarget(item.getKey()).getParent());
            Files.write(finalTarget(item.getKey()), item.getValue());
        }
        runChild("%24%7BlauncherId%7D/%24%7Bbranch%7D/update.json");

        String text = awaitLine(root.resolve("launcher-started.txt"), "user.dir=");
        Map<String, String> started = new HashMap<>();
        for (String line : text.split("\n")) {
            // Splits at the first separator, ':' for the classpath line and '=' otherwise;
            // 'classpath: /a.jar:/b.jar' gives key classpath and value '/a.jar:/b.jar' after trim,
            // and lines with no separator or one at index 0 are skipped.
            int split = line.indexOf(line.startsWith("classpath: ") ? ':' : '=');
            if (split > 0) {
                started.put(line.substring(0, split), line.substring(split + 1).trim());
            }
        }
        String launcherLib = finalTarget(find("launcher-lib")).toString();
        String gameLib = finalTarget(find("game-lib")).toString();
        List<String> classpath = Arrays.asList(started.get("classpath").split(File.pathSeparator));
        // Only the launcher jar and the launcher-scoped library are on the classpath; the
        // game-scoped library is reported as gameClassPathAddons instead.
        assertEquals(2, classpath.size());
        assertTrue(classpath.contains(finalTarget(find("launcher")).toString()) && classpath.contains(launcherLib));
        assertEquals(gameLib, started.get("gameClassPathAddons"));
        assertEquals("http://127.0.0.1:1/meta", started.get("launcherMetaUri"));
        assertEquals("http://127.0.0.1:1/auth", started.get("authUrl"));
        assertEquals("a.test, b.test", started.get("whitelistedDomains"));
        assertEquals(ChildBootstrap.LAUNCHER_ID, started.get("launcherId"));
        assertEquals(root.toString(), started.get("launcher.root"));
        // The client token the launcher received must equal the one now stored in preferences for
        // this launcher id.
        assertEquals(Preferences.userNodeForPackage(BootstrapConfig.class).node(ChildBootstrap.LAUNCHER_ID)
                .get("clientToken", null), started.get("clientToken"));
    }

    @Test
    void withoutUpdateDataTheFallbackJarReplacesTheRunningJarWhichIsStartedAgain() throws Exception {
        // No update data exists at this path, so the child takes the fallback route.
        runChild("missing/update.json");

        String log = awaitLine(root.resolve("logs/fallback-updater.log"), "Starting fallback bootstrap");
        assertTrue(log.contains("fallback-bootstrap.jar' to '" + running.toAbsolutePath() + "'"));
        assertTrue(log.contains("All files copied, relaunching"));
        assertFalse(Files.exists(root.resolve("logs/regular-updater.log")));
    }

    private DownloadItem find(String artifactId) {
        for (DownloadItem item : served.keySet()) {
            if (item.getCoordinates().getArtifactId().equals(artifactId)) {
                return item;
            }
        }
        throw new AssertionError(artifactId);
    }
}
