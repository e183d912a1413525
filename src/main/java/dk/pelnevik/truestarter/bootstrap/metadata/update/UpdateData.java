/*
 * Bundles the update entries and repositories, each keyed by string, with the settings that go
 * with them. All three must be non-null at construction; the maps are kept and returned as given,
 * so changes made through a getter show in this object and in its equals and hashCode.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.update;

import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.Settings;

import java.util.Map;
import java.util.Objects;

public class UpdateData {
    private final Map<String, UpdateEntry> updateEntries;
    private final Map<String, MavenRepo> repositories;
    private final Settings settings;

    public UpdateData(Map<String, UpdateEntry> updateEntries, Map<String, MavenRepo> repositories,
                      Settings settings) {
        this.updateEntries = Objects.requireNonNull(updateEntries, "updateEntries");
        this.repositories = Objects.requireNonNull(repositories, "repositories");
        this.settings = Objects.requireNonNull(settings, "settings");
    }

    public Map<String, UpdateEntry> getUpdateEntries() {
        return updateEntries;
    }

    public Map<String, MavenRepo> getRepositories() {
        return repositories;
    }

    public Settings getSettings() {
        return settings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdateData that = (UpdateData) o;
        // Equality compares whole maps and settings, so it depends on the equals of UpdateEntry,
        // MavenRepo (by id only) and Settings.
        return updateEntries.equals(that.updateEntries) &&
                repositories.equals(that.repositories) &&
                settings.equals(that.settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(updateEntries, repositories, settings);
    }
}
