/*
 * Converts UpdateData to and from JSON with three top-level keys. "updateEntries" and
 * "repositories" are JSON objects keyed by string id, and "settings" goes to SettingsSer. Each map
 * uses a MapSer built from a pass-through StringSer for keys and a value-specific serializer. All
 * three serializers are built once in the constructor and reused on every call.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;
import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDataSer implements Serializer<UpdateData, JSONObject> {
    private final MapSer<String, UpdateEntry, JSONObject> entrySer;
    private final MapSer<String, MavenRepo, JSONObject> repoSer;
    private final SettingsSer settingsSer;

    public UpdateDataSer() {
        this.entrySer = new MapSer<>(new StringSer(), new UpdateEntrySer());
        this.repoSer = new MapSer<>(new StringSer(), new MavenRepoSer());
        this.settingsSer = new SettingsSer();
    }

    @Override
    public UpdateData deserialize(JSONObject object) {
        // Each nested object is first unpacked by toObjectMap into a Map<String, JSONObject>,
        // which is the input type the MapSer fields take.
        return new UpdateData(
                entrySer.deserialize(toObjectMap(object.getJSONObject("updateEntries"))),
                repoSer.deserialize(toObjectMap(object.getJSONObject("repositories"))),
                settingsSer.deserialize(object.getJSONObject("settings"))
        );
    }

    @Override
    public JSONObject serialize(UpdateData item) {
        return new JSONObject()
                .put("updateEntries", entrySer.serialize(item.getUpdateEntries()))
                .put("repositories", repoSer.serialize(item.getRepositories()))
                .put("settings", settingsSer.serialize(item.getSettings()));
    }

    /**
     * Copies each top-level member into a HashMap, so key order is not kept and an empty object
     * gives an empty map. Every value must itself be a JSON object. For example, {"a":{},"b":5}
     * throws ClassCastException when it reaches "b".
     */
    private static Map<String, JSONObject> toObjectMap(JSONObject object) {
        Map<String, JSONObject> ret = new HashMap<>();
        for (String key : object.keySet()) {
            ret.put(key, (JSONObject) object.get(key));
        }
        return ret;
    }
}
