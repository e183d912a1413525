/*
 * Tests how BootstrapBuilder chooses a branch against a listed set and what it saves in the user
 * preferences node of the launcher id: the branch, the absolute launcher root and a client token
 * that later builds keep.
 */
package dk.pelnevik.truestarter.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootstrapBuilderTest {
    private static final String LAUNCHER_ID = "bootstrap-builder-test";
    /**
     * A node of its own under the config package, removed after each test so a saved branch can't
     * leak into the next run.
     */
    private final Preferences preferences = Preferences.userNodeForPackage(BootstrapConfig.class).node(LAUNCHER_ID);

    @TempDir
    Path dir;

    @AfterEach
    void removePreferences() throws Exception {
        preferences.removeNode();
    }

    /**
     * Calls build without start; the assertions read what it saved.
     */
    private void build(URI branchDataUri, String branch) throws Exception {
        ChildBootstrap.builder(LAUNCHER_ID, dir.resolve("root"))
                .branchDataUri(branchDataUri)
                .branch(branch)
                .build();
    }

    @Test
    void keepsTheExplicitSavedOrDefaultBranchWhenListedElseTakesTheFirst() throws Exception {
        Path branches = dir.resolve("branches.json");
        // beta is listed first, so it is the fallback for an unlisted branch.
        Files.write(branches, "{\"branches\": [\"beta\", \"stable\"]}".getBytes(StandardCharsets.UTF_8));

        // No branch given or saved: the default of config.json, "stable", is listed.
        build(branches.toUri(), null);
        assertEquals("stable", preferences.get(BootstrapBuilder.BRANCH_CFG, null));
        // The root is stored as an absolute path string.
        assertEquals(dir.resolve("root").toAbsolutePath().toString(), preferences.get("dir", null));
        String clientToken = preferences.get("clientToken", null);
        assertNotNull(clientToken);

        // An unlisted branch falls back to the first listed one, which is saved.
        build(branches.toUri(), "nightly");
        assertEquals("beta", preferences.get(BootstrapBuilder.BRANCH_CFG, null));

        // The saved branch wins over the default; the client token stays the same.
        build(branches.toUri(), null);
        assertEquals("beta", preferences.get(BootstrapBuilder.BRANCH_CFG, null));
        assertEquals(clientToken, preferences.get("clientToken", null));
    }
}
