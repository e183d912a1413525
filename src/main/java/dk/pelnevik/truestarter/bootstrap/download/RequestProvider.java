/*
 * Turns update metadata into concrete download items. For each item it picks the Maven repository
 * by id and derives a relative path from the Maven coordinates. That path is placed under both the
 * temp root and the launcher libraries root. Paths and source URLs pass through the string
 * substitutor, so placeholders in them are filled in before use. The fallback variant targets the
 * launched bootstrap jar, wraps the URI in a synthetic DownloadItem and UpdateEntry, and fetches
 * its size from the server up front.
 */
package dk.pelnevik.truestarter.bootstrap.download;

import dk.pelnevik.truestarter.bootstrap.Bootstrap;
import dk.pelnevik.truestarter.bootstrap.DirectoryProvider;
import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.SafeURLEncoder;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.BootstrapEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenCoordinates;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.StringSubstitutor;

public class RequestProvider {
    private final StringSubstitutor substitutor;
    private final Proxy proxy;
    private final Map<String, MavenRepo> repos;

    private final Path tempDir;
    private final Path localRepo;

    public RequestProvider(DirectoryProvider directoryProvider, StringSubstitutor substitutor, Proxy proxy, Map<String, MavenRepo> repos) {
        this.substitutor = Objects.requireNonNull(substitutor, "substitutor");
        this.proxy = Objects.requireNonNull(proxy, "proxy");
        this.repos = Objects.requireNonNull(repos, "repos");
        this.tempDir = directoryProvider.getTempRoot();
        this.localRepo = directoryProvider.getLauncherLibrariesRoot();
    }

    public WrappedDownloadItem provide(UpdateEntry entry, DownloadItem downloadItem) {
        // An item whose repo id is not in the map fails here with a NullPointerException labelled
        // repo.
        MavenRepo repo = Objects.requireNonNull(repos.get(downloadItem.getRepoId()), "repo");
        Path path = toPath(downloadItem.getCoordinates());
        // Substitution runs on the full absolute path string, so placeholders in the configured
        // roots are expanded as well.
        Path tempFile = Paths.get(substitutor.replace(tempDir.resolve(path).toAbsolutePath().toString()));
        Path finalFile = Paths.get(substitutor.replace(localRepo.resolve(path).toAbsolutePath().toString()));
        // The repository URL string is decoded before substitution and then parsed back into a
        // URI; a result that is not a valid URI makes URI.create throw IllegalArgumentException.
        String decodedSource = SafeURLEncoder.decode(repo.resolve(downloadItem.getCoordinates()).toString(), StandardCharsets.UTF_8);
        URI source = URI.create(substitutor.replace(decodedSource));
        return new WrappedDownloadItem(proxy, downloadItem, tempFile, finalFile, source, entry);
    }

    public WrappedDownloadItem provideFallback(URI fallbackUri) {
        Path path = Paths.get("fallback-bootstrap.jar");
        Path tempFile = Paths.get(substitutor.replace(tempDir.resolve(path).toAbsolutePath().toString()));
        // The final target is the launched bootstrap jar itself, not a path under the libraries
        // root.
        Path finalFile = Bootstrap.getLaunchedBootstrapJar();
        String decodedSource = SafeURLEncoder.decode(fallbackUri.toString(), StandardCharsets.UTF_8);
        URI source = URI.create(substitutor.replace(decodedSource));
        // Synthetic item with placeholder coordinates and no checksums; its size comes from a live
        // request to the source.
        DownloadItem item = new DownloadItem(MavenCoordinates.wrap("dk.pelnevik:bootstrap:unknown"),
                "fallback", Collections.emptySet(), getSize(source), null);
        // The BootstrapEntry is always given LINUX, whatever the current platform is.
        UpdateEntry entry = new UpdateEntry("bootstrap", Collections.singleton(item),
                new BootstrapEntry(OperatingSystem.LINUX));
        return new WrappedDownloadItem(proxy, item, tempFile, finalFile, source, entry);
    }

    /**
     * The size the server reports for the source, so a download that arrived whole counts as a
     * success.
     */
    private long getSize(URI source) {
        try {
            // The stream is opened and closed at once; the length comes from the response headers
            // and is -1 when the server sends none.
            URLConnection connection = source.toURL().openConnection(proxy);
            try (InputStream ignored = connection.getInputStream()) {
                return connection.getContentLengthLong();
            }
        } catch (IOException e) {
            // A network failure surfaces unchecked, so provideFallback fails before any item
            // exists.
            throw new UncheckedIOException("Can't get size of " + source, e);
        }
    }

    private static Path toPath(MavenCoordinates coordinates) {
        return stringToPath(MavenRepo.getPath(coordinates, true));
    }

    /**
     * Builds a path from slash-separated segments, resolving them one by one.
     * @param pathString path string to convert to Path
     * @return resolved path
     */
    private static Path stringToPath(String pathString) {
        // Example: "a/b/c.jar" becomes Paths.get("a"), then resolves b, then c.jar, giving a
        // relative path with the platform separator; a leading slash yields an empty first part,
        // so "/a" also gives the relative path a.
        String[] split = pathString.split("/");
        Path result = null;
        for (String part : split) {
            if (result == null) {
                result = Paths.get(part);
            } else {
                result = result.resolve(part);
            }
        }
        // A string made only of slashes splits into no parts, leaves result null and fails this
        // check.
        return Objects.requireNonNull(result, "result");
    }
}
