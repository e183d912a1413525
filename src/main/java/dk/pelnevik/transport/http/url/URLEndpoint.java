/*
 * Describes an HTTP endpoint: where to send a request, its content and accept types, and
 * optionally a response class and a converter. Instances come only from the two static of
 * factories, and the shorter one leaves the converter absent. The target URL is computed per
 * request through the wrapped URLConfig.
 */
package dk.pelnevik.transport.http.url;

import dk.pelnevik.transport.Endpoint;
import dk.pelnevik.transport.TransportConverter;

import java.net.URL;
import java.util.Objects;
import java.util.Optional;

public class URLEndpoint<REQ, RES> implements Endpoint<REQ, RES> {
    private final URLConfig<REQ> urlConfig;
    private final Class<RES> responseType;
    private final TransportConverter converter;
    private final String contentType;
    private final String acceptType;

    private URLEndpoint(URLConfig<REQ> urlConfig, Class<RES> responseType, TransportConverter converter,
                        String contentType, String acceptType) {
        this.urlConfig = Objects.requireNonNull(urlConfig, "urlConfig");
        this.responseType = responseType;
        this.converter = converter;
        this.contentType = Objects.requireNonNull(contentType, "contentType");
        this.acceptType = acceptType; // accept type may be null
    }

    public URL getTarget(REQ request) {
        return urlConfig.getTarget(request);
    }

    /**
     * Response type and converter may be null at construction, so they are exposed as Optional for
     * callers to check.
     */
    public Optional<Class<RES>> getResponseType() {
        return Optional.ofNullable(responseType);
    }

    public Optional<TransportConverter> getConverter() {
        return Optional.ofNullable(converter);
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Unlike the content type, this can return null because the constructor does not require it.
     */
    public String getAcceptType() {
        return acceptType;
    }

    /**
     * Passing a null converter here gives the same result as the shorter overload.
     */
    public static <REQ, RES> URLEndpoint<REQ, RES> of(URLConfig<REQ> urlConfig, Class<RES> responseType,
                                                      TransportConverter converter, String contentType, String acceptType) {
        return new URLEndpoint<>(urlConfig, responseType, converter, contentType, acceptType);
    }

    public static <REQ, RES> URLEndpoint<REQ, RES> of(URLConfig<REQ> urlConfig, Class<RES> responseType,
                                                      String contentType, String acceptType) {
        return new URLEndpoint<>(urlConfig, responseType, null, contentType, acceptType);
    }
}
