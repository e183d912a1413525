/*
 * Immutable holder for one authentication setup: four service URLs plus a set of allowed domain
 * names, each required to be non-null at construction. Its id is a fixed constant and is not
 * derived from the URLs. Equality and hashing cover all five fields, so two instances with the
 * same endpoints and domains are interchangeable as map keys.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.auth;

import dk.pelnevik.truestarter.bootstrap.Constants;

import java.net.URL;
import java.util.Objects;
import java.util.Set;

public class MojangAuthSettings implements AuthSettings{
    private final URL apiUrl;
    private final URL authUrl;
    private final URL sessionUrl;
    private final URL legacySessionUrl;
    private final Set<String> whitelistedDomains;

    /**
     * Any null argument throws NullPointerException carrying the parameter name, so the getters
     * never return null.
     */
    public MojangAuthSettings(URL apiUrl, URL authUrl, URL sessionUrl, URL legacySessionUrl, Set<String> whitelistedDomains) {
        this.apiUrl = Objects.requireNonNull(apiUrl, "apiUrl");
        this.authUrl = Objects.requireNonNull(authUrl, "authUrl");
        this.sessionUrl = Objects.requireNonNull(sessionUrl, "sessionUrl");
        this.legacySessionUrl = Objects.requireNonNull(legacySessionUrl, "legacySessionUrl");
        this.whitelistedDomains = Objects.requireNonNull(whitelistedDomains, "whitelistedDomains");
    }

    @Override
    public String getId() {
        // Every instance returns the same value, whatever URLs it holds.
        return Constants.AUTH_MOJANG;
    }

    public URL getApiUrl() {
        return apiUrl;
    }

    public URL getAuthUrl() {
        return authUrl;
    }

    public URL getSessionUrl() {
        return sessionUrl;
    }

    public URL getLegacySessionUrl() {
        return legacySessionUrl;
    }

    public Set<String> getWhitelistedDomains() {
        return whitelistedDomains;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact runtime class match is required, so a subclass instance never equals a plain
        // instance.
        if (o == null || getClass() != o.getClass()) return false;
        MojangAuthSettings that = (MojangAuthSettings) o;
        return apiUrl.equals(that.apiUrl) &&
                authUrl.equals(that.authUrl) &&
                sessionUrl.equals(that.sessionUrl) &&
                legacySessionUrl.equals(that.legacySessionUrl) &&
                whitelistedDomains.equals(that.whitelistedDomains);
    }

    @Override
    public int hashCode() {
        return Objects.hash(apiUrl, authUrl, sessionUrl, legacySessionUrl, whitelistedDomains);
    }
}
