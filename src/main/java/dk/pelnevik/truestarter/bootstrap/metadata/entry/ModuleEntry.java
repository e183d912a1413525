/*
 * Abstract middle layer that fixes the entry type to MODULE and adds a module subtype, letting
 * concrete modules such as MainModule add their own fields.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.entry;

import java.util.Objects;

public abstract class ModuleEntry extends EntryData {
    private final ModuleType moduleType;

    public ModuleEntry(ModuleType moduleType) {
        super(EntryType.MODULE);
        this.moduleType = Objects.requireNonNull(moduleType, "moduleType");
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public enum ModuleType {
        MAIN
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Chains to EntryData first, so equality compares entry type, then module type, then
        // subclass fields.
        if (!super.equals(o)) return false;
        ModuleEntry that = (ModuleEntry) o;
        return moduleType == that.moduleType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), moduleType);
    }
}
