/*
 * Converts MojangAuthSettings to and from JSON, storing four endpoint URLs as strings and the
 * whitelisted domains as a string array kept in insertion order.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.auth.MojangAuthSettings;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Set;

import org.json.JSONObject;

public class MojangAuthSer implements Serializer<MojangAuthSettings, JSONObject> {
    private final SetSer<String, String, Set<String>> stringSer = SetSer.ofLinkedHashSet(new StringSer());

    @Override
    public MojangAuthSettings deserialize(JSONObject object) {
        try {
            // URI.create throws IllegalArgumentException on bad syntax, toURL throws
            // IllegalArgumentException for a relative URI and MalformedURLException when no
            // protocol handler exists.
            return new MojangAuthSettings(URI.create(object.getString("apiUrl")).toURL(),
                    URI.create(object.getString("authUrl")).toURL(),
                    URI.create(object.getString("sessionUrl")).toURL(),
                    URI.create(object.getString("legacySessionUrl")).toURL(),
                    stringSer.deserialize(object.getJSONArray("whitelistedDomains")));
        } catch (MalformedURLException e) {
            // The checked exception is wrapped so deserialize can keep the unchecked Serializer
            // signature.
            throw new SerializeException(e);
        }
    }

    @Override
    public JSONObject serialize(MojangAuthSettings item) {
        return new JSONObject()
                .put("apiUrl", item.getApiUrl().toString())
                .put("authUrl", item.getAuthUrl().toString())
                .put("sessionUrl", item.getSessionUrl().toString())
                .put("legacySessionUrl", item.getLegacySessionUrl().toString())
                .put("whitelistedDomains", stringSer.serialize(item.getWhitelistedDomains()));
    }
}
