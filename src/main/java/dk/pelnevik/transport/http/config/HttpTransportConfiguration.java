/*
 * Immutable holder of HTTP transport settings: a proxy, read and connect timeouts, and a converter
 * for user data. The constructor rejects a null proxy or converter, so those getters never return
 * null. Timeouts are stored as given, with no range check.
 */
package dk.pelnevik.transport.http.config;

import dk.pelnevik.transport.TransportConverter;

import java.net.Proxy;
import java.util.Objects;

public class HttpTransportConfiguration {
    private final Proxy proxy;
    private final int readTimeout;
    private final int connectTimeout;
    private final TransportConverter userDataConverter;

    public HttpTransportConfiguration(Proxy proxy, int readTimeout, int connectTimeout, TransportConverter userDataConverter) {
        this.proxy = Objects.requireNonNull(proxy, "proxy");
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.userDataConverter = Objects.requireNonNull(userDataConverter, "userDataConverter");
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public TransportConverter getUserDataConverter() {
        return userDataConverter;
    }
}
