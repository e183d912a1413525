/*
 * Decides whether a download applies to a given operating system by testing its arch and Java
 * version against optional regex patterns and the system itself against an allowed set. A null
 * pattern or an empty set imposes no limit, so the no-argument constructor accepts every system.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.update;

import dk.pelnevik.truestarter.bootstrap.OperatingSystem;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

public class DownloadPredicate {
    private final Pattern arch;
    private final Pattern javaVersion;
    private final EnumSet<OperatingSystem> acceptableOs;

    public DownloadPredicate(Pattern arch, Pattern javaVersion,
                             EnumSet<OperatingSystem> acceptableOs) {
        this.arch = arch;
        this.javaVersion = javaVersion;
        this.acceptableOs = Objects.requireNonNull(acceptableOs, "acceptableOs");
    }

    public DownloadPredicate() {
        this.arch = null;
        this.javaVersion = null;
        this.acceptableOs = EnumSet.noneOf(OperatingSystem.class);
    }

    public boolean shouldDownload(OperatingSystem operatingSystem) {
        // matches() needs the whole string to fit the pattern, so a pattern x86 rejects an arch of
        // x86_64.
        if(arch != null && !arch.matcher(operatingSystem.getArch()).matches()) {
            return false;
        }
        if(javaVersion != null && !javaVersion.matcher(operatingSystem.getJavaVersion()).matches()) {
            return false;
        }
        return acceptableOs.isEmpty() || acceptableOs.contains(operatingSystem);
    }

    public Optional<Pattern> getArch() {
        return Optional.ofNullable(arch);
    }

    public Optional<Pattern> getJavaVersion() {
        return Optional.ofNullable(javaVersion);
    }

    /**
     * Returns a copy, so callers cannot change the predicate's set; EnumSet.copyOf on an EnumSet
     * also works when it is empty.
     */
    public EnumSet<OperatingSystem> getAcceptableOs() {
        return EnumSet.copyOf(acceptableOs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadPredicate that = (DownloadPredicate) o;
        // Pattern does not override equals, so two predicates built from separately compiled
        // patterns compare unequal even when the regex text is the same.
        return Objects.equals(arch, that.arch) &&
                Objects.equals(javaVersion, that.javaVersion) &&
                Objects.equals(acceptableOs, that.acceptableOs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(arch, javaVersion, acceptableOs);
    }
}
