/*
 * Base entry payload that records only its kind; subclasses add fields and extend equality.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.entry;

import java.util.Objects;

public class EntryData {
    private final EntryType entryType;

    public EntryData(EntryType entryType) {
        this.entryType = Objects.requireNonNull(entryType, "entryType");
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public enum EntryType {
        MODULE, LIBRARY, BOOTSTRAP
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares runtime classes, so a subclass instance never equals a bare EntryData with the
        // same type.
        if (o == null || getClass() != o.getClass()) return false;
        EntryData entryData = (EntryData) o;
        return entryType == entryData.entryType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entryType);
    }
}
