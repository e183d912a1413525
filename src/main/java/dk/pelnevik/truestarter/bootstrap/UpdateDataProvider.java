/*
 * Fetches update metadata as JSON from a configured URI, deserializes it with UpdateDataSer and
 * keeps the result. provide() returns the stored value when there is one, while provide(true)
 * always downloads again.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;
import dk.pelnevik.truestarter.bootstrap.ser.UpdateDataSer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.text.StringSubstitutor;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateDataProvider {
    private final UpdateDataSer updateDataSer = new UpdateDataSer();
    private final BootstrapConfig bootstrapConfig;
    private final StringSubstitutor substitutor;
    private UpdateData updateData;

    public UpdateDataProvider(BootstrapConfig bootstrapConfig, StringSubstitutor substitutor) {
        this.bootstrapConfig = Objects.requireNonNull(bootstrapConfig, "bootstrapConfig");
        this.substitutor = Objects.requireNonNull(substitutor, "substitutor");
    }

    public UpdateData provide() throws IOException {
        return provide(false);
    }

    public UpdateData provide(boolean refresh) throws IOException {
        if (updateData != null && !refresh) {
            return updateData;
        }

        // The stored URI is percent-decoded first, so its text is plain before the substitutor
        // fills in variables; the result is then parsed back into a URI.
        String decodedUri = SafeURLEncoder.decode(bootstrapConfig.getUpdaterConfig().getUpdateDataUri().toString(),
                StandardCharsets.UTF_8);
        URI updateDataUri = URI.create(substitutor.replace(decodedUri));
        // Connects through the configured proxy; a failed download throws and leaves any earlier
        // cached value unchanged.
        URLConnection urlConnection = updateDataUri.toURL().openConnection(bootstrapConfig.getProxy());
        try (InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8)) {
            JSONObject object = new JSONObject(new JSONTokener(reader));
            updateData = updateDataSer.deserialize(object);
            return updateData;
        }
    }

    /**
     * Returns the fallback URI from the config; provide never uses it.
     */
    public URI fallbackUri() {
        return bootstrapConfig.getUpdaterConfig().getFallbackUpdateUri();
    }
}
