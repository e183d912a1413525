/*
 * Pairs an update id with its downloadable items and the typed entry payload that describes them.
 * All three are required to be non-null. Equality compares all of them, so two entries with the
 * same id but different items or payload are unequal.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.entry;

import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;

import java.util.Objects;
import java.util.Set;

public class UpdateEntry {
    private final String id;
    private final Set<DownloadItem> items;
    private final EntryData entryData;

    public UpdateEntry(String id, Set<DownloadItem> items, EntryData entryData) {
        this.id = Objects.requireNonNull(id, "id");
        this.items = Objects.requireNonNull(items, "items");
        this.entryData = Objects.requireNonNull(entryData, "entryData");
    }

    public String getId() {
        return id;
    }

    public Set<DownloadItem> getItems() {
        return items;
    }

    public EntryData getEntryData() {
        return entryData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdateEntry that = (UpdateEntry) o;
        // Set equality ignores item order; payload equality depends on the concrete EntryData
        // subclass.
        return id.equals(that.id) &&
                items.equals(that.items) &&
                entryData.equals(that.entryData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, items, entryData);
    }
}
