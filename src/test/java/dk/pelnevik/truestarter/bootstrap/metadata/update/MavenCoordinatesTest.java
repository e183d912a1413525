package dk.pelnevik.truestarter.bootstrap.metadata.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class MavenCoordinatesTest {
    @Test
    void parsesClassifierAndExtensionWithJarByDefault() {
        MavenCoordinates plain = MavenCoordinates.wrap("org.foo:bar:1.2");
        assertEquals("org.foo", plain.getGroupId());
        assertEquals("bar", plain.getArtifactId());
        assertEquals("1.2", plain.getVersion());
        assertFalse(plain.getClassifier().isPresent());
        assertEquals("jar", plain.getExtension());
        assertEquals(plain, MavenCoordinates.wrap("org.foo:bar:1.2@jar"));

        MavenCoordinates full = MavenCoordinates.wrap("org.foo:bar:1.2:natives@zip");
        assertEquals("natives", full.getClassifier().get());
        assertEquals("zip", full.getExtension());
        assertEquals("org.foo:bar:1.2:natives@zip", full.getCoordinates());
    }

    @Test
    void rootVersionIsTheSnapshotBaseOfATimestampedVersion() {
        assertEquals("1.0-SNAPSHOT", MavenCoordinates.wrap("g:a:1.0-20240101.120000-3").getRootVersion());
        assertEquals("1.0-SNAPSHOT", MavenCoordinates.wrap("g:a:1.0-SNAPSHOT").getRootVersion());
        assertEquals("1.0-beta-3", MavenCoordinates.wrap("g:a:1.0-beta-3").getRootVersion());
    }

    @Test
    void malformedTextIsRejected() {
        for (String text : new String[]{"g:a", "g::1", "g:a:1:c:x", "g:a:1@", ""}) {
            assertThrows(IllegalArgumentException.class, () -> MavenCoordinates.wrap(text), text);
        }
    }

    @Test
    void localPathsUseTheRootVersionAndRemoteOnesTheTimestamp() {
        MavenCoordinates snapshot = MavenCoordinates.wrap("org.foo:bar:1.0-20240101.120000-3:x");
        assertEquals("org/foo/bar/1.0-SNAPSHOT/bar-1.0-SNAPSHOT-x.jar", MavenRepo.getPath(snapshot, true));
        assertEquals("org/foo/bar/1.0-SNAPSHOT/bar-1.0-20240101.120000-3-x.jar", MavenRepo.getPath(snapshot, false));
    }

    @Test
    void checkSumComparesTheDigestByHexIgnoringCase() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("abc".getBytes(StandardCharsets.UTF_8));
        assertTrue(new SimpleCheckSum("A9993E364706816ABA3E25717850C26C9CD0D89D", "SHA-1").checkSumEquals(digest));
        assertFalse(new SimpleCheckSum("a9993e364706816aba3e25717850c26c9cd0d89e", "SHA-1").checkSumEquals(digest));
        // Leading zero bytes keep their two hex digits.
        assertTrue(new SimpleCheckSum("000f", "SHA-1").checkSumEquals(new byte[]{0, 15}));
    }
}
