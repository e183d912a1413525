package dk.pelnevik.truestarter.bootstrap.ser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SerializersTest {
    private static final OperatingSystem CURRENT = OperatingSystem.getCurrentPlatform();

    private static boolean fits(JSONObject predicate) {
        return new DownloadPredicateSer().deserialize(predicate).shouldDownload(CURRENT);
    }

    @Test
    void predicatesNeedEveryPresentConstraintAndWholeMatches() {
        String arch = CURRENT.getArch();
        String other = CURRENT == OperatingSystem.WINDOWS ? "LINUX" : "WINDOWS";
        assertTrue(fits(new JSONObject()));
        assertTrue(new DownloadPredicate().shouldDownload(CURRENT));
        assertTrue(fits(new JSONObject().put("arch", Pattern.quote(arch))
                .put("acceptableOs", new JSONArray().put(CURRENT.name()))));
        assertFalse(fits(new JSONObject().put("arch", Pattern.quote(arch.substring(1)))));
        assertFalse(fits(new JSONObject().put("javaVersion", "0\\.1.*")));
        assertFalse(fits(new JSONObject().put("acceptableOs", new JSONArray().put(other))));

        // An absent predicate stays absent through a round trip.
        DownloadItemSer itemSer = new DownloadItemSer();
        DownloadItem item = itemSer.deserialize(new JSONObject(
                "{\"coordinates\": \"g:a:1\", \"repoId\": \"r\", \"checkSums\": [], \"size\": 1}"));
        assertFalse(itemSer.deserialize(itemSer.serialize(item)).getDownloadPredicate().isPresent());
        DownloadPredicate empty = new DownloadPredicateSer().deserialize(new JSONObject("{}"));
        assertEquals(0, new DownloadPredicateSer().serialize(empty).length());
    }

    @Test
    void malformedDocumentsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new SettingsSer().deserialize(
                new JSONObject("{\"authSettingsId\": \"OTHER\"}")));
        assertThrows(IllegalArgumentException.class, () -> new EntryDataSer().deserialize(
                new JSONObject("{\"entryType\": \"MODULE\", \"moduleType\": \"PLUGIN\"}")));
        assertThrows(JSONException.class, () -> new EntryDataSer().deserialize(
                new JSONObject("{\"entryType\": \"LIBRARY\"}")));
        assertThrows(SerializeException.class, () -> new MojangAuthSer().deserialize(new JSONObject(
                "{\"apiUrl\": \"foo://a\", \"authUrl\": \"foo://a\", \"sessionUrl\": \"foo://a\","
                        + " \"legacySessionUrl\": \"foo://a\", \"whitelistedDomains\": []}")));
    }

    @Test
    void branchListKeepsOrderAndDropsRepeats() {
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(new BranchDataSer().deserialize(
                new JSONObject("{\"branches\": [\"b\", \"a\", \"b\"]}")).getBranches().toArray()));
    }
}
