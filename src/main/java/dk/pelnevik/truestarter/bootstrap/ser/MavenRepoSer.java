/*
 * Converts MavenRepo to and from a JSON object with id, uri and local fields.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.net.URI;

import org.json.JSONObject;

public class MavenRepoSer implements Serializer<MavenRepo, JSONObject> {
    @Override
    public MavenRepo deserialize(JSONObject object) {
        // optBoolean gives false when local is absent, so only id and uri are required; a local
        // repository is turned into a path during construction.
        return new MavenRepo(object.getString("id"),
                URI.create(object.getString("uri")),
                object.optBoolean("local"));
    }

    @Override
    public JSONObject serialize(MavenRepo item) {
        return new JSONObject()
                .put("id", item.getId())
                .put("uri", item.getUri().toString())
                .put("local", item.isLocal());
    }
}
