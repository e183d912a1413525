/*
 * A named stage of a download, compared by its id string, so two instances created by of with the
 * same id are equal.
 */
package dk.pelnevik.pdl;

import java.util.Objects;

public class DownloadStage {
    private final String stageId;

    /**
     * The protected constructor permits subclasses. Because equals checks getClass, a subclass
     * instance never equals a plain DownloadStage that has the same id.
     */
    protected DownloadStage(String stageId) {
        this.stageId = Objects.requireNonNull(stageId, "stageId");
    }

    public String getStageId() {
        return stageId;
    }

    public static DownloadStage of(String stageId) {
        return new DownloadStage(stageId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadStage that = (DownloadStage) o;
        return stageId.equals(that.stageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stageId);
    }
}
