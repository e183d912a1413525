/*
 * Value object for the offered branch names; equality and hash code depend only on the set, so the
 * same names are equal whatever Set class holds them.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.update;

import java.util.Objects;
import java.util.Set;

/**
 * The branches the update server offers, in the order it lists them.
 */
public class BranchData {
    private final Set<String> branches;

    public BranchData(Set<String> branches) {
        // A null set fails here; the set is kept as passed in.
        this.branches = Objects.requireNonNull(branches, "branches");
    }

    public Set<String> getBranches() {
        return branches;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BranchData that = (BranchData) o;
        return branches.equals(that.branches);
    }

    @Override
    public int hashCode() {
        return Objects.hash(branches);
    }
}
