/*
 * Derives the launcher directory layout from a root: a launcher data folder, its libraries
 * subfolder and a temporary folder.
 */
package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class DirectoryProvider {
    private final Path launcherRoot;
    private final Path launcherLibrariesRoot;
    private final Path launcherDataRoot;
    private final Path tempRoot;

    public DirectoryProvider(Path launcherRoot) {
        this.launcherRoot = Objects.requireNonNull(launcherRoot, "launcherRoot");
        this.launcherDataRoot = launcherRoot.resolve("launcher");
        this.launcherLibrariesRoot = launcherDataRoot.resolve("libraries");
        // A fresh system temp directory prefixed bootstrap is preferred. If creating it fails, a
        // temp subfolder of the data root is used, which this code does not create; for example,
        // root /r gives /r/launcher/temp.
        Path tmp;
        try {
            tmp = Files.createTempDirectory("bootstrap");
        } catch (IOException e) {
            tmp = launcherDataRoot.resolve("temp");
        }
        this.tempRoot = tmp;
    }

    public Path getLauncherRoot() {
        return launcherRoot;
    }

    public Path getLauncherLibrariesRoot() {
        return launcherLibrariesRoot;
    }

    public Path getLauncherDataRoot() {
        return launcherDataRoot;
    }

    public Path getTempRoot() {
        return tempRoot;
    }
}
