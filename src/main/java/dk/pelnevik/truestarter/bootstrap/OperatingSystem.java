/*
 * Identifies the host OS from os.name by alias matching and caches the result once at class load.
 * It also exposes JVM system properties and the java executable under java.home, which is used to
 * start child JVMs. isRunningExe also depends on the windowsExe property.
 */
package dk.pelnevik.truestarter.bootstrap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public enum OperatingSystem {
    /**
     * Aliases are matched as substrings of the lower-cased os.name in declaration order, so "Mac
     * OS X" maps to OSX through "mac" and "Windows 10" maps to WINDOWS.
     */
    LINUX("linux", "unix"),
    OSX("osx", "mac"),
    WINDOWS("windows"),
    UNKNOWN("unknown");
    /**
     * Computed once when the enum class initialises; later changes to os.name are not seen.
     */
    private static final OperatingSystem CURRENT_PLATFORM = getByName(System.getProperty("os.name"));

    private final String[] aliases;

    OperatingSystem(String... aliases) {
        this.aliases = aliases;
    }

    public String getVersion() {
        return System.getProperty("os.version");
    }

    public String getArch() {
        return System.getProperty("os.arch");
    }

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public String getPathSeparator() {
        return System.getProperty("path.separator");
    }

    public String getJavaHome() {
        return System.getProperty("java.home");
    }

    /**
     * On Windows prefers javaw.exe, which opens no console window, and falls back to java.exe when
     * javaw.exe is not a regular file; a java.home of C:\jdk gives C:\jdk\bin\javaw.exe.
     */
    public Path getJavaExecutable() {
        Path target = Paths.get(getJavaHome()).resolve("bin");
        if (this == WINDOWS) {
            Path executable = target.resolve("javaw.exe");
            if (Files.isRegularFile(executable)) {
                return executable;
            } else {
                return target.resolve("java.exe");
            }
        } else {
            return target.resolve("java");
        }
    }

    /**
     * True only on Windows with -DwindowsExe=true, the flag LauncherStarter also passes to the
     * updater it spawns from an exe.
     */
    public boolean isRunningExe() {
        return this == WINDOWS && "true".equals(System.getProperty("windowsExe"));
    }

    public static OperatingSystem getByName(String osName) {
        osName = osName.toLowerCase(Locale.ROOT);
        for (OperatingSystem os : OperatingSystem.values()) {
            for (String alias : os.aliases) {
                if (osName.contains(alias)) {
                    return os;
                }
            }
        }
        // Any unmatched name, such as FreeBSD, becomes UNKNOWN and so gets the plain bin/java
        // path.
        return UNKNOWN;
    }

    public static OperatingSystem getCurrentPlatform() {
        return CURRENT_PLATFORM;
    }
}
