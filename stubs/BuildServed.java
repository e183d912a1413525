// Part of the stand-in update server: fills the folder that UpdateServer.java serves, using the
// bootstrap's own model and serializers (so it needs target/bootstrap.jar on the classpath).
// build-served.sh runs it. The files are placed in Maven layout with their real sizes and SHA-1
// sums; the update data and branch list are written as JSON by UpdateDataSer and BranchDataSer.

import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.metadata.auth.MojangAuthSettings;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.BootstrapEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.EntryData;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.LibraryEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.Settings;
import dk.pelnevik.truestarter.bootstrap.metadata.update.BranchData;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenCoordinates;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;
import dk.pelnevik.truestarter.bootstrap.metadata.update.SimpleCheckSum;
import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;
import dk.pelnevik.truestarter.bootstrap.ser.BranchDataSer;
import dk.pelnevik.truestarter.bootstrap.ser.UpdateDataSer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BuildServed {
    // args: served folder, server base URL, launcher id, branch, bootstrap jar, launcher jar,
    // library jar, windows-only jar
    public static void main(String[] args) throws Exception {
        Path served = Paths.get(args[0]).toAbsolutePath();
        String base = args[1];
        Path remoteRoot = served.resolve("repo");
        // Made first, so its URI ends with '/' and MavenRepo.resolve keeps the last segment.
        Path localRoot = Files.createDirectories(served.resolve("local-repo"));
        MavenRepo remote = new MavenRepo("remote", URI.create(base + "/repo/"), false);
        MavenRepo local = new MavenRepo("local", localRoot.toUri(), true);

        Map<String, UpdateEntry> entries = new HashMap<>();
        add(entries, "bootstrap", new BootstrapEntry(OperatingSystem.LINUX),
                place(remote, remoteRoot, "dk.pelnevik:bootstrap:1.3", Paths.get(args[4]), null));
        add(entries, "launcher", new MainModule("StubLauncher"),
                place(remote, remoteRoot, "dk.pelnevik.stub:launcher:1.0-20261217.120000-1", Paths.get(args[5]), null));
        add(entries, "library", new LibraryEntry(new LinkedHashSet<>(Arrays.asList("launcher", "game"))),
                place(local, localRoot, "dk.pelnevik.stub:library:1.0", Paths.get(args[6]), null),
                place(remote, remoteRoot, "dk.pelnevik.stub:natives:1.0:windows", Paths.get(args[7]),
                        new DownloadPredicate(null, null, EnumSet.of(OperatingSystem.WINDOWS))));

        Map<String, MavenRepo> repositories = new HashMap<>();
        repositories.put(remote.getId(), remote);
        repositories.put(local.getId(), local);
        MojangAuthSettings auth = new MojangAuthSettings(new URL(base + "/auth/api"), new URL(base + "/auth/authserver"),
                new URL(base + "/auth/session"), new URL(base + "/auth/legacy"),
                new LinkedHashSet<>(Arrays.asList("127.0.0.1", "localhost")));
        Settings settings = new Settings("MOJANG", auth, URI.create(base + "/meta/"), URI.create(base + "/assets/"),
                URI.create(base + "/repo/"), new URL(base + "/report"), new URL(base + "/vote"));

        Path updateData = served.resolve(args[2]).resolve(args[3]).resolve("update.json");
        write(updateData, new UpdateDataSer().serialize(new UpdateData(entries, repositories, settings)).toString(2));
        Set<String> branches = new LinkedHashSet<>(Arrays.asList(args[3], "beta"));
        write(served.resolve("branches.json"), new BranchDataSer().serialize(new BranchData(branches)).toString(2));
        Files.createDirectories(served.resolve("fallback"));
        Files.copy(Paths.get(args[4]), served.resolve("fallback/bootstrap.jar"));
        System.out.println("Served folder ready: " + served);
    }

    private static void add(Map<String, UpdateEntry> entries, String id, EntryData data, DownloadItem... items) {
        entries.put(id, new UpdateEntry(id, new LinkedHashSet<>(Arrays.asList(items)), data));
    }

    /**
     * Copies the file to its place in the repository and describes it with its size and SHA-1.
     */
    private static DownloadItem place(MavenRepo repo, Path repoRoot, String coordinates, Path file,
                                      DownloadPredicate predicate) throws IOException, NoSuchAlgorithmException {
        MavenCoordinates mavenCoordinates = MavenCoordinates.wrap(coordinates);
        Path target = repoRoot.resolve(MavenRepo.getPath(mavenCoordinates, repo.isLocal()));
        Files.createDirectories(target.getParent());
        Files.copy(file, target);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(target));
        String hex = String.format("%040x", new BigInteger(1, sha1));
        return new DownloadItem(mavenCoordinates, repo.getId(), Collections.singleton(new SimpleCheckSum(hex, "SHA-1")),
                Files.size(target), predicate);
    }

    private static void write(Path file, String json) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }
}
