/*
 * Entry data for the bootstrap kind, tagged with the operating system it targets.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.entry;

import dk.pelnevik.truestarter.bootstrap.OperatingSystem;

import java.util.Objects;

public class BootstrapEntry extends EntryData {
    private final OperatingSystem operatingSystem;

    public BootstrapEntry(OperatingSystem operatingSystem) {
        // Fixes the inherited entry type to BOOTSTRAP, after which a null operating system throws
        // NullPointerException.
        super(EntryType.BOOTSTRAP);
        this.operatingSystem = Objects.requireNonNull(operatingSystem, "operatingSystem");
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited check compares entry types, which always match here, before the enum is
        // compared by identity.
        if (!super.equals(o)) return false;
        BootstrapEntry that = (BootstrapEntry) o;
        return operatingSystem == that.operatingSystem;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), operatingSystem);
    }
}
