/*
 * Converts UpdaterConfig to and from a flat JSON object with three URI fields stored as strings
 * and two plain string fields, launcherId and branch.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.settings.UpdaterConfig;

import java.net.URI;

import org.json.JSONObject;

public class BootstrapSettingsSer implements Serializer<UpdaterConfig, JSONObject> {
    @Override
    public UpdaterConfig deserialize(JSONObject object) {
        // Every key is required: getString throws JSONException on a missing key, and URI.create
        // throws IllegalArgumentException on a malformed value.
        return new UpdaterConfig(URI.create(object.getString("updateDataUri")),
                URI.create(object.getString("fallbackUpdateUri")),
                URI.create(object.getString("branchDataUri")),
                object.getString("launcherId"),
                object.getString("branch"));
    }

    @Override
    public JSONObject serialize(UpdaterConfig item) {
        return new JSONObject()
                .put("updateDataUri", item.getUpdateDataUri().toString())
                .put("fallbackUpdateUri", item.getFallbackUpdateUri().toString())
                .put("branchDataUri", item.getBranchDataUri().toString())
                .put("launcherId", item.getLauncherId())
                .put("branch", item.getBranch());
    }
}
