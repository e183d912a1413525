/*
 * Module entry that names its main class and is tagged with the MAIN module type.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.entry;

import java.util.Objects;

public class MainModule extends ModuleEntry {
    private final String mainClass;

    public MainModule(String mainClass) {
        super(ModuleType.MAIN);
        // This field has no null check, so mainClass may be null; equals and hashCode handle that
        // through Objects.equals and Objects.hash.
        this.mainClass = mainClass;
    }

    public String getMainClass() {
        return mainClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MainModule that = (MainModule) o;
        return Objects.equals(mainClass, that.mainClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mainClass);
    }
}
