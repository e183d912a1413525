/*
 * Library entry data holding a set of classpath strings, required to be non-null.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.entry;

import java.util.Objects;
import java.util.Set;

public class LibraryEntry extends EntryData {
    private final Set<String> classpath;

    public LibraryEntry(Set<String> classpath) {
        super(EntryType.LIBRARY);
        this.classpath = Objects.requireNonNull(classpath, "classpath");
    }

    public Set<String> getClasspath() {
        return classpath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LibraryEntry that = (LibraryEntry) o;
        // Skips the inherited type check: the constructor always sets LIBRARY, so a matching class
        // already implies matching types, and hashCode omits the type for the same reason.
        return classpath.equals(that.classpath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classpath);
    }
}
