package dk.pelnevik.truestarter.bootstrap.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dk.pelnevik.truestarter.bootstrap.DiskSizeChecker;
import dk.pelnevik.truestarter.bootstrap.Fixtures;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (xvfb-run -a where there is none).
 */
class BootstrapGuiTest {
    @TempDir
    Path dir;

    @Test
    void windowShowsFaviconAndAProgressBarThatFollowsTheBytesDownloaded() throws Exception {
        DiskSizeChecker.checkSize(dir, DiskSizeChecker.MIB_32);
        BootstrapFrame frame = new BootstrapFrame("Bootstrap v1.3");
        try {
            Component[] parts = frame.getContentPane().getComponents();
            assertTrue(parts[0] instanceof ImagePanel);
            assertEquals(frame.getIconImage().getWidth(null), parts[0].getPreferredSize().width);
            JProgressBar progressBar = frame.getProgressBar();
            assertEquals(progressBar, parts[1]);

            MavenRepo repo = new MavenRepo("local", Files.createDirectories(dir.resolve("repo")).toUri(), true);
            Map<String, MavenRepo> repositories = Collections.singletonMap("local", repo);
            Fixtures.downloader(dir.resolve("root"), repositories, new GuiListenerFactory(progressBar))
                    .download(Fixtures.updateData(repositories, Fixtures.entry("launcher", new MainModule("Main"),
                            Fixtures.place(repo, dir.resolve("repo"), "g:launcher:1.0", new byte[4096], null),
                            Fixtures.place(repo, dir.resolve("repo"), "g:other:1.0", new byte[1024], null))))
                    .getDownloads();
            SwingUtilities.invokeAndWait(() -> { });

            assertEquals(100, progressBar.getValue());
        } finally {
            frame.dispose();
        }
    }
}
