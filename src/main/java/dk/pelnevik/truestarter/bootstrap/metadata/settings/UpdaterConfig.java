/*
 * Immutable configuration for locating update data: a primary and a fallback update URI, a branch
 * data URI, and launcher id and branch strings. Every field must be non-null, and equality and
 * hashing cover all five.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.settings;

import java.net.URI;
import java.util.Objects;

public class UpdaterConfig {
    private final URI updateDataUri;
    private final URI fallbackUpdateUri;
    private final URI branchDataUri;
    private final String launcherId;
    private final String branch;

    /**
     * Three URI parameters and two String parameters share types, so positional mistakes compile
     * silently; null arguments throw NullPointerException naming the parameter.
     */
    public UpdaterConfig(URI updateDataUri, URI fallbackUpdateUri, URI branchDataUri, String launcherId, String branch) {
        this.updateDataUri = Objects.requireNonNull(updateDataUri, "updateDataUri");
        this.fallbackUpdateUri = Objects.requireNonNull(fallbackUpdateUri, "fallbackUpdateUri");
        this.branchDataUri = Objects.requireNonNull(branchDataUri, "branchDataUri");
        this.launcherId = Objects.requireNonNull(launcherId, "launcherId");
        this.branch = Objects.requireNonNull(branch, "branch");
    }

    public URI getUpdateDataUri() {
        return updateDataUri;
    }

    public URI getFallbackUpdateUri() {
        return fallbackUpdateUri;
    }

    public URI getBranchDataUri() {
        return branchDataUri;
    }

    public String getLauncherId() {
        return launcherId;
    }

    public String getBranch() {
        return branch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdaterConfig that = (UpdaterConfig) o;
        // String fields compare case-sensitively, so branch names that differ only in case make
        // the configs unequal.
        return updateDataUri.equals(that.updateDataUri) &&
                fallbackUpdateUri.equals(that.fallbackUpdateUri) &&
                branchDataUri.equals(that.branchDataUri) &&
                launcherId.equals(that.launcherId) &&
                branch.equals(that.branch);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, in the same order.
        return Objects.hash(updateDataUri, fallbackUpdateUri, branchDataUri, launcherId, branch);
    }
}
