/*
 * Converts DownloadPredicate to and from a JSON object whose arch and javaVersion hold regex
 * source text and whose acceptableOs holds operating system names. Every key is optional, and a
 * missing one stands for no limit, matching the null patterns and empty set that DownloadPredicate
 * treats as unrestricted.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;

import java.util.EnumSet;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DownloadPredicateSer implements Serializer<DownloadPredicate, JSONObject> {
    /**
     * The supplier builds an EnumSet, so deserialize yields EnumSet<OperatingSystem> directly; a
     * name with no constant makes Enum.valueOf throw.
     */
    private final SetSer<OperatingSystem, String, EnumSet<OperatingSystem>> enumSer =
            new SetSer<>(new EnumSer<>(OperatingSystem.class), () -> EnumSet.noneOf(OperatingSystem.class));

    @Override
    public DownloadPredicate deserialize(JSONObject object) {
        Pattern arch = null;
        if(object.has("arch")) {
            // Compiling while reading means a bad regex fails here with PatternSyntaxException
            // rather than later when matching.
            arch = Pattern.compile(object.getString("arch"));
        }

        Pattern javaVersion = null;
        if(object.has("javaVersion")) {
            javaVersion = Pattern.compile(object.getString("javaVersion"));
        }

        EnumSet<OperatingSystem> acceptableOs = EnumSet.noneOf(OperatingSystem.class);
        if(object.has("acceptableOs")) {
            acceptableOs = enumSer.deserialize(object.getJSONArray("acceptableOs"));
        }

        return new DownloadPredicate(
                arch,
                javaVersion,
                acceptableOs
        );
    }

    @Override
    public JSONObject serialize(DownloadPredicate item) {
        JSONObject object = new JSONObject();
        if(item.getArch().isPresent()) {
            object.put("arch", item.getArch().get().pattern());
        }
        if(item.getJavaVersion().isPresent()) {
            object.put("javaVersion", item.getJavaVersion().get().pattern());
        }
        // An empty set is left out instead of written as an empty array; both read back as an
        // empty set.
        if(!item.getAcceptableOs().isEmpty()) {
            object.put("acceptableOs", enumSer.serialize(item.getAcceptableOs()));
        }

        return object;
    }
}
