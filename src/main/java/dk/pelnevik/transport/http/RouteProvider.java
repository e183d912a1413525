/*
 * Registry that maps request classes to URL configurations, with routes resolved against one base
 * URL. Subclasses register each target once, and callers look them up by request class.
 */
package dk.pelnevik.transport.http;

import dk.pelnevik.transport.http.url.URLConfig;
import dk.pelnevik.transport.http.url.URLModificator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public abstract class RouteProvider {
    private final URL baseRoute;
    private final Map<Class<?>, URLConfig<?>> classToTarget = new HashMap<>();

    protected RouteProvider(URL baseRoute) {
        this.baseRoute = Objects.requireNonNull(baseRoute, "baseRoute");
    }

    /**
     * Resolves by relative URL rules: a base path /api/ with spec items gives /api/items, but a
     * base path /api gives /items.
     */
    protected URL route(String spec) {
        return uncheckedUrl(baseRoute, spec);
    }

    protected <REQ> URLConfig<REQ> registerTarget(Class<?> clz, URL url) {
        return registerTarget(clz, url, null);
    }

    /**
     * A class may be registered only once across all overloads. A repeat throws
     * IllegalArgumentException and leaves the first entry in place. The two-argument form passes a
     * null modificator.
     */
    protected <REQ> URLConfig<REQ> registerTarget(Class<?> clz, URL url, URLModificator<REQ> modificator) {
        if (classToTarget.containsKey(clz)) {
            throw new IllegalArgumentException("Class: " + clz + " already registered!");
        }

        URLConfig<REQ> config = new URLConfig<>(url, modificator);
        classToTarget.put(clz, config);
        return config;
    }

    protected <REQ> URLConfig<REQ> registerTarget(Class<REQ> clz, URLConfig<REQ> config) {
        if (classToTarget.containsKey(clz)) {
            throw new IllegalArgumentException("Class: " + clz + " already registered!");
        }
        classToTarget.put(clz, config);
        return config;
    }


    /**
     * Returns empty for an unregistered class. The cast is unchecked, so the type holds only as it
     * was registered.
     */
    @SuppressWarnings("unchecked")
    public <REQ> Optional<URLConfig<REQ>> getTarget(Class<REQ> clz) {
        return Optional.ofNullable((URLConfig<REQ>) classToTarget.get(clz));
    }

    public static URL uncheckedUrl(URL base, String spec) {
        try {
            return new URL(base, spec);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Can't create URL", e);
        }
    }
}
