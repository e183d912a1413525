/*
 * Converts Settings to and from a JSON object that accepts only the Mojang auth id, and hands the
 * nested auth block to a MojangAuthSer created once per instance. Both directions check the id
 * before touching any other field, and a mismatch throws IllegalArgumentException. URIs and URLs
 * are written as their string forms and parsed back on read.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.Constants;
import dk.pelnevik.truestarter.bootstrap.metadata.auth.MojangAuthSettings;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.Settings;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

public class SettingsSer implements Serializer<Settings, JSONObject> {
    private final MojangAuthSer authSer;

    public SettingsSer() {
        this.authSer = new MojangAuthSer();
    }

    @Override
    public Settings deserialize(JSONObject object) {
        String authSettingsId = object.getString("authSettingsId");
        // Only the Mojang id is accepted because the "authSettings" block below is always read
        // with the Mojang auth deserializer.
        if (!authSettingsId.equals(Constants.AUTH_MOJANG)) {
            throw new IllegalArgumentException("Can't deserialize non-mojang auth settings. " +
                    "Id=" + authSettingsId);
        }
        try {
            // A missing key makes the org.json getters throw JSONException, and a bad URI makes
            // URI.create throw IllegalArgumentException. Neither is caught here. Only the two URL
            // constructors throw the checked MalformedURLException.
            return new Settings(
                    authSettingsId,
                    authSer.deserialize(object.getJSONObject("authSettings")),
                    URI.create(object.getString("launcherMetaUri")),
                    URI.create(object.getString("assetsUri")),
                    URI.create(object.getString("defaultMavenRepo")),
                    new URL(object.getString("reportServiceUrl")),
                    new URL(object.getString("voteServiceUrl"))
            );
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Can't create reportServiceUrl", e);
        }
    }

    @Override
    public JSONObject serialize(Settings item) {
        // The cast of getAuthSettings to MojangAuthSettings below depends on this id check passing
        // first.
        if (!item.getAuthSettingsId().equals(Constants.AUTH_MOJANG)) {
            throw new IllegalArgumentException("Can't serialize non-mojang auth settings. " +
                    "Id=" + item.getAuthSettingsId());
        }
        // The keys written here are the same ones deserialize reads, so the output can be read
        // back by this class.
        return new JSONObject()
                .put("authSettingsId", item.getAuthSettingsId())
                .put("authSettings", authSer.serialize((MojangAuthSettings)item.getAuthSettings()))
                .put("launcherMetaUri", item.getLauncherMetaUri().toString())
                .put("assetsUri", item.getAssetsUri().toString())
                .put("defaultMavenRepo", item.getDefaultMavenRepo().toString())
                .put("reportServiceUrl", item.getReportServiceUrl().toString())
                .put("voteServiceUrl", item.getVoteServiceUrl().toString());
    }
}
