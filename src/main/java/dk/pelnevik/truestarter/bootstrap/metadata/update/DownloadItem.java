/*
 * Holds one artifact to fetch: its Maven coordinates, the id of the repository it comes from, the
 * check sums and size to expect, and an optional predicate that limits where it applies.
 * Coordinates, repo id and check sums must be non-null, while the predicate may be null and is
 * exposed as an Optional.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.update;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class DownloadItem {
    private final MavenCoordinates coordinates;
    private final String repoId;
    private final Set<SimpleCheckSum> checkSums;
    private final long size;
    private final DownloadPredicate downloadPredicate;

    public DownloadItem(MavenCoordinates coordinates, String repoId, Set<SimpleCheckSum> checkSums, long size, DownloadPredicate downloadPredicate) {
        this.coordinates = Objects.requireNonNull(coordinates, "coordinates");
        this.repoId = Objects.requireNonNull(repoId, "repoId");
        this.checkSums = Objects.requireNonNull(checkSums, "checkSums");
        this.size = size;
        this.downloadPredicate = downloadPredicate;
    }

    public MavenCoordinates getCoordinates() {
        return coordinates;
    }

    public String getRepoId() {
        return repoId;
    }

    public Set<SimpleCheckSum> getCheckSums() {
        return checkSums;
    }

    public long getSize() {
        return size;
    }

    public Optional<DownloadPredicate> getDownloadPredicate() {
        return Optional.ofNullable(downloadPredicate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadItem that = (DownloadItem) o;
        // Identity rests on coordinates alone, so two items with the same coordinates but a
        // different repo, sums or size collapse to one entry in a set or map.
        return coordinates.equals(that.coordinates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinates);
    }
}
