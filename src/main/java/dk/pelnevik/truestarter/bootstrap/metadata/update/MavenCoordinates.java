package dk.pelnevik.truestarter.bootstrap.metadata.update;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maven coordinates in the form "group:artifact:version[:classifier][@extension]". The extension
 * is "jar" when none is given.
 */
public class MavenCoordinates {
    private static final String DEFAULT_EXTENSION = "jar";
    /**
     * A timestamped snapshot version, e.g. "1.0-20240101.120000-3".
     */
    private static final Pattern TIMESTAMPED_SNAPSHOT = Pattern.compile("^(.*)-\\d{8}\\.\\d{6}-\\d+$");

    private final String coordinates;
    private final String groupId;
    private final String artifactId;
    private final String version;
    private final String classifier;
    private final String extension;

    private MavenCoordinates(String coordinates, String groupId, String artifactId, String version,
                             String classifier, String extension) {
        this.coordinates = Objects.requireNonNull(coordinates, "coordinates");
        this.groupId = Objects.requireNonNull(groupId, "groupId");
        this.artifactId = Objects.requireNonNull(artifactId, "artifactId");
        this.version = Objects.requireNonNull(version, "version");
        // The classifier may be null and is exposed as an empty Optional.
        this.classifier = classifier;
        this.extension = Objects.requireNonNull(extension, "extension");
    }

    /**
     * The text as it was given to wrap.
     */
    public String getCoordinates() {
        return coordinates;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Maven's base version: a timestamped snapshot such as "1.0-20240101.120000-3" gives
     * "1.0-SNAPSHOT"; any other version is returned as it is.
     */
    public String getRootVersion() {
        Matcher matcher = TIMESTAMPED_SNAPSHOT.matcher(version);
        if (matcher.matches()) {
            return matcher.group(1) + "-SNAPSHOT";
        }
        return version;
    }

    public Optional<String> getClassifier() {
        return Optional.ofNullable(classifier);
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Throws IllegalArgumentException unless the text has three or four non-empty parts separated
     * by ':' and, after an '@', a non-empty extension.
     */
    public static MavenCoordinates wrap(String coordinates) {
        Objects.requireNonNull(coordinates, "coordinates");
        String gav = coordinates;
        String extension = DEFAULT_EXTENSION;
        int at = coordinates.indexOf('@');
        if (at >= 0) {
            gav = coordinates.substring(0, at);
            extension = coordinates.substring(at + 1);
        }

        String[] parts = gav.split(":", -1);
        if (parts.length < 3 || parts.length > 4 || extension.isEmpty()) {
            throw new IllegalArgumentException("Malformed maven coordinates: " + coordinates);
        }
        for (String part : parts) {
            if (part.isEmpty()) {
                throw new IllegalArgumentException("Malformed maven coordinates: " + coordinates);
            }
        }
        String classifier = parts.length == 4 ? parts[3] : null;
        return new MavenCoordinates(coordinates, parts[0], parts[1], parts[2], classifier, extension);
    }

    /**
     * Equal when all parts are equal, so "g:a:1" and "g:a:1@jar" are the same artifact.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MavenCoordinates that = (MavenCoordinates) o;
        return groupId.equals(that.groupId) &&
                artifactId.equals(that.artifactId) &&
                version.equals(that.version) &&
                Objects.equals(classifier, that.classifier) &&
                extension.equals(that.extension);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, artifactId, version, classifier, extension);
    }
}
