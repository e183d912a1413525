/*
 * Pairs a fixed base URL with an optional modifier that derives a per-request URL from it.
 */
package dk.pelnevik.transport.http.url;

import java.net.URL;
import java.util.Objects;

public class URLConfig<REQ> {
    private final URL target;
    private final URLModificator<REQ> modificator;

    public URLConfig(URL target, URLModificator<REQ> modificator) {
        this.target = Objects.requireNonNull(target, "target");
        this.modificator = modificator;
    }

    /**
     * Without a modifier, every request gets the same base URL; with one, the result is whatever
     * the modifier builds from the base URL and the request.
     */
    public URL getTarget(REQ request) {
        if (modificator != null) {
            return modificator.modify(target, request);
        }
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        URLConfig<?> urlConfig = (URLConfig<?>) o;
        return target.equals(urlConfig.target) &&
                Objects.equals(modificator, urlConfig.modificator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, modificator);
    }
}
