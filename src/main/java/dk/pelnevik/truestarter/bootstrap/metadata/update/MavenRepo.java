/*
 * Describes a Maven repository by id and base URI and builds the URI of an artifact inside it. For
 * a local repository the base URI is also turned into a filesystem path at construction. getPath
 * lays out the group, artifact and version directories and chooses the file's version string by
 * whether the repository is local.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.update;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class MavenRepo {
    private final String id;
    private final URI uri;
    private final boolean local;
    private final Path localPath;

    public MavenRepo(String id, URI uri, boolean local) {
        this.id = Objects.requireNonNull(id, "id");
        this.uri = Objects.requireNonNull(uri, "uri");
        this.local = local;
        // Paths.get(URI) throws when the URI cannot be turned into a path, so a local repository
        // needs a file URI.
        this.localPath = local ? Paths.get(uri) : null;
    }

    public String getId() {
        return id;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * URI.resolve with a relative path keeps the base only up to its last slash, so without a
     * trailing slash on the base its last segment is replaced.
     */
    public URI resolve(MavenCoordinates artifact) {
        return uri.resolve(getPath(artifact));
    }

    public boolean isLocal() {
        return local;
    }

    private String getPath(MavenCoordinates coordinates) {
        return getPath(coordinates, this.local);
    }

    public static String getPath(MavenCoordinates coordinates, boolean local) {
        StringBuilder builder = new StringBuilder();
        builder.append(coordinates.getGroupId().replace('.','/')).append('/')
                .append(coordinates.getArtifactId()).append('/')
                .append(coordinates.getRootVersion()).append('/')
                .append(coordinates.getArtifactId()).append('-');

        // Local repositories name the file with the root version, remote ones with the full
        // version; e.g. groupId a.b, artifactId c, extension jar and root version R give
        // a/b/c/R/c-R.jar locally.
        if(local) {
            builder.append(coordinates.getRootVersion());
        } else {
            builder.append(coordinates.getVersion());
        }

        if(coordinates.getClassifier().isPresent()) {
            builder.append('-').append(coordinates.getClassifier().get());
        }

        builder.append('.').append(coordinates.getExtension());
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MavenRepo mavenRepo = (MavenRepo) o;
        return id.equals(mavenRepo.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
