/*
 * Immutable bundle of launcher-wide settings: an auth settings object with its own separate id,
 * three URIs and two service URLs. Every field is required to be non-null at construction. Equals
 * and hashCode cover all seven fields, so instances behave as value objects.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.settings;

import dk.pelnevik.truestarter.bootstrap.metadata.auth.AuthSettings;

import java.net.URI;
import java.net.URL;
import java.util.Objects;

public class Settings {
    /**
     * Stored separately from authSettings, and the constructor does not compare it with
     * authSettings.getId().
     */
    private final String authSettingsId;
    private final AuthSettings authSettings;
    private final URI launcherMetaUri;
    private final URI assetsUri;
    private final URI defaultMavenRepo;
    private final URL reportServiceUrl;
    private final URL voteServiceUrl;

    /**
     * Argument order matters because several parameters share a type: swapping launcherMetaUri,
     * assetsUri and defaultMavenRepo, or the two URLs, still compiles but stores the wrong values.
     * A null argument throws NullPointerException naming the parameter.
     */
    public Settings(
            String authSettingsId,
            AuthSettings authSettings,
            URI launcherMetaUri,
            URI assetsUri,
            URI defaultMavenRepo,
            URL reportServiceUrl,
            URL voteServiceUrl
    ) {
        this.authSettingsId = Objects.requireNonNull(authSettingsId, "authSettingsId");
        this.authSettings = Objects.requireNonNull(authSettings, "authSettings");
        this.launcherMetaUri = Objects.requireNonNull(launcherMetaUri, "launcherMetaUri");
        this.assetsUri = Objects.requireNonNull(assetsUri, "assetsUri");
        this.defaultMavenRepo = Objects.requireNonNull(defaultMavenRepo, "defaultMavenRepo");
        this.reportServiceUrl = Objects.requireNonNull(reportServiceUrl, "reportServiceUrl");
        this.voteServiceUrl = Objects.requireNonNull(voteServiceUrl, "voteServiceUrl");
    }

    public String getAuthSettingsId() {
        return authSettingsId;
    }

    public AuthSettings getAuthSettings() {
        return authSettings;
    }

    public URI getLauncherMetaUri() {
        return launcherMetaUri;
    }

    public URI getAssetsUri() {
        return assetsUri;
    }

    public URI getDefaultMavenRepo() {
        return defaultMavenRepo;
    }

    public URL getReportServiceUrl() {
        return reportServiceUrl;
    }

    public URL getVoteServiceUrl() {
        return voteServiceUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Settings settings = (Settings) o;
        // Auth settings compare through their own equals, so a MojangAuthSettings matches only
        // another with identical URLs and domains; the URI fields compare by their parsed
        // components.
        return authSettingsId.equals(settings.authSettingsId) &&
                authSettings.equals(settings.authSettings) &&
                launcherMetaUri.equals(settings.launcherMetaUri) &&
                assetsUri.equals(settings.assetsUri) &&
                defaultMavenRepo.equals(settings.defaultMavenRepo) &&
                reportServiceUrl.equals(settings.reportServiceUrl) &&
                voteServiceUrl.equals(settings.voteServiceUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal instances always have equal hashes.
        return Objects.hash(
                authSettingsId,
                authSettings,
                launcherMetaUri,
                assetsUri,
                defaultMavenRepo,
                reportServiceUrl,
                voteServiceUrl
        );
    }
}
