/*
 * Writes update data into a directory laid out by launcher id and branch, then reads it back
 * through UpdateDataProvider and checks that nothing was lost. The data holds a bootstrap, a
 * launcher and a library item, all placed in one local repository. The library has the coordinates
 * natives@zip and a download predicate, so its fields are checked one by one as well as through
 * equality.
 */
package dk.pelnevik.truestarter.bootstrap;

import static dk.pelnevik.truestarter.bootstrap.Fixtures.entry;
import static dk.pelnevik.truestarter.bootstrap.Fixtures.place;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dk.pelnevik.truestarter.bootstrap.metadata.entry.BootstrapEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.LibraryEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;
import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;

import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateDataProviderTest {
    @TempDir
    Path dir;

    @Test
    void readsTheUpdateDataOfTheBranchAndLauncherIdFromTheEncodedUri() throws Exception {
        MavenRepo repo = new MavenRepo("local", dir.resolve("repo").toUri(), true);
        Map<String, MavenRepo> repositories = new HashMap<>();
        repositories.put("local", repo);
        // The predicate names LINUX and OSX; the three-byte content gives the size checked at the
        // end.
        DownloadItem library = place(repo, dir.resolve("repo"), "g:library:1.0:natives@zip", new byte[]{1, 2, 3},
                new DownloadPredicate(null, null, EnumSet.of(OperatingSystem.LINUX, OperatingSystem.OSX)));
        UpdateData written = Fixtures.updateData(repositories,
                entry("bootstrap", new BootstrapEntry(OperatingSystem.LINUX),
                        place(repo, dir.resolve("repo"), "g:bootstrap:1.3", new byte[]{4}, null)),
                entry("launcher", new MainModule("a.Main"),
                        place(repo, dir.resolve("repo"), "g:launcher:1.0-20240101.120000-3", new byte[]{5}, null)),
                entry("libraries", new LibraryEntry(new LinkedHashSet<>(Arrays.asList("launcher", "game"))), library));
        // Written at test-id/beta, the path the substituted URI must resolve to.
        Fixtures.write(dir.resolve("test-id/beta/update.json"), written);

        Map<String, String> values = new HashMap<>();
        values.put(BootstrapBuilder.BRANCH_CFG, "beta");
        values.put(BootstrapBuilder.LAUNCHER_ID_CFG, "test-id");
        // The path holds percent-encoded ${launcherId} and ${branch} placeholders; with the values
        // above they resolve to test-id/beta/update.json.
        URI encoded = URI.create(dir.toUri() + "%24%7BlauncherId%7D/%24%7Bbranch%7D/update.json");
        // The same URI is given as the fallback; only provide is called here.
        UpdateData read = new UpdateDataProvider(Fixtures.config(dir, encoded, encoded),
                new StringSubstitutor(values)).provide();

        assertEquals(written, read);
        // Items are equal by coordinates alone, so the rest is compared here.
        DownloadItem readLibrary = read.getUpdateEntries().get("libraries").getItems().iterator().next();
        assertEquals(library.getCheckSums(), readLibrary.getCheckSums());
        assertEquals(3, readLibrary.getSize());
        assertEquals(library.getDownloadPredicate(), readLibrary.getDownloadPredicate());
    }
}
