/*
 * Carries requests to an endpoint-built URL over HttpURLConnection. A null request is sent as a
 * plain GET; any other request is serialized and POSTed. The reply is either decoded by a
 * converter or handed back as a raw stream. Each call opens a fresh connection through the
 * configured proxy with the configured timeouts. Error replies are turned into a
 * TransportException by the converter and thrown. Every body stream is wrapped so that closing it
 * also disconnects, which makes the stream the owner of its connection.
 */
package dk.pelnevik.transport.http;

import dk.pelnevik.transport.Transport;
import dk.pelnevik.transport.TransportConverter;
import dk.pelnevik.transport.exception.TransportException;
import dk.pelnevik.transport.http.config.HttpTransportConfiguration;
import dk.pelnevik.transport.http.url.URLEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

public class HttpTransport<REQ, RES> implements Transport<REQ, RES> {
    private final HttpTransportConfiguration transportConfiguration;
    private final URLEndpoint<REQ, RES> urlEndpoint;

    public HttpTransport(HttpTransportConfiguration transportConfiguration, URLEndpoint<REQ, RES> urlEndpoint) {
        this.transportConfiguration = Objects.requireNonNull(transportConfiguration, "transportConfiguration");
        this.urlEndpoint = Objects.requireNonNull(urlEndpoint, "urlEndpoint");
    }

    /**
     * Headers must be set before writePost or the first read, because both make the connection
     * send the request. Gzip is requested here, so extractStream may unwrap it. Without a response
     * type, the body is discarded and empty is returned.
     */
    @Override
    public Optional<RES> transmit(REQ req) throws TransportException {
        URL target = urlEndpoint.getTarget(req);
        Optional<Class<RES>> resClass = urlEndpoint.getResponseType();
        HttpURLConnection connection = openConnection(target);
        connection.setRequestProperty("Content-Type", urlEndpoint.getContentType());
        connection.setRequestProperty("Accept", urlEndpoint.getAcceptType());
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (req == null) {
            return deserializeResponse(connection, resClass.orElse(null));
        }

        writePost(req, connection);
        return deserializeResponse(connection, resClass.orElse(null));
    }

    /**
     * Unlike transmit, this sends no Accept-Encoding, and for a null request it sends a bare GET
     * with no headers. The caller owns the returned stream, and closing it disconnects.
     */
    @Override
    public InputStream getInputStream(REQ req) throws TransportException {
        URL target = urlEndpoint.getTarget(req);
        HttpURLConnection connection = openConnection(target);
        if (req == null) {
            ExtractedStream stream = extractStream(connection);
            if (stream.hasError()) {
                throw getConverter().readError(urlEndpoint, urlEndpoint.getResponseType().orElse(null), stream.getErrorStream());
            }

            return stream.getInputStream();
        }
        connection.setRequestProperty("Content-Type", urlEndpoint.getContentType());
        connection.setRequestProperty("Accept", urlEndpoint.getAcceptType());
        writePost(req, connection);
        ExtractedStream extractedStream = extractStream(connection);
        if (extractedStream.hasError()) {
            throw getConverter().readError(urlEndpoint, urlEndpoint.getResponseType().orElse(null), extractedStream.getErrorStream());
        }
        return extractedStream.getInputStream();
    }

    /**
     * Serializes into memory first so Content-Length can be set before the body is written. The
     * converter gets the request's runtime class, which may be a subclass of REQ. The method must
     * be POST and output enabled before getOutputStream is called.
     */
    @SuppressWarnings("unchecked")
    private void writePost(REQ req, HttpURLConnection connection) throws TransportException {
        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            throw new TransportException("Can't set request method", e);
        }
        connection.setDoOutput(true);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Class<REQ> requestClass = (Class<REQ>) req.getClass();
        getConverter().write(urlEndpoint, requestClass, req, buffer);
        connection.setRequestProperty("Content-Length", String.valueOf(buffer.size()));

        try (OutputStream os = connection.getOutputStream()){
            os.write(buffer.toByteArray());
        } catch (IOException e) {
            throw new TransportException("Can't write bytes", e);
        }
    }

    /**
     * Rejects non-HTTP URLs with an IllegalArgumentException rather than a TransportException.
     * Timeouts are in milliseconds, as URLConnection defines them, and caching is off, so replies
     * are not served from a cache.
     */
    protected HttpURLConnection openConnection(URL url) throws TransportException {
        Objects.requireNonNull(url, "url");
        URLConnection urlConnection = null;
        try {
            urlConnection = url.openConnection(transportConfiguration.getProxy());
        } catch (IOException e) {
            throw new TransportException("Can't open connection", e);
        }

        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IllegalArgumentException("Non-http(s) urls are not supported");
        }
        urlConnection.setReadTimeout(transportConfiguration.getReadTimeout());
        urlConnection.setConnectTimeout(transportConfiguration.getConnectTimeout());
        urlConnection.setUseCaches(false);
        urlConnection.setAllowUserInteraction(false);
        return (HttpURLConnection) urlConnection;
    }

    private Optional<RES> deserializeResponse(HttpURLConnection connection, Class<RES> responseType) throws TransportException {
        ExtractedStream extractedStream = extractStream(connection);
        if (extractedStream.hasError()) {
            // The converter builds the exception from the error body and it is thrown here; if
            // readError throws instead, that exception propagates.
            throw getConverter().readError(urlEndpoint, responseType, extractedStream.getErrorStream());
        }

        if (responseType == null) {
            // Closing the unread body also disconnects, so the connection is not left open.
            try (InputStream ignored = extractedStream.getInputStream()) {
                return Optional.empty();
            } catch (IOException e) {
                throw new TransportException("Can't close stream", e);
            }
        }
        // The converter receives the wrapped stream, so whichever side closes it also disconnects.
        return getConverter().read(urlEndpoint, responseType, extractedStream.getInputStream());
    }

    /**
     * HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, and the body then comes
     * from getErrorStream. A null error stream, as when the connection itself failed or the reply
     * had no body, becomes an unknown transport error. Reading the content encoding already sends
     * the request.
     */
    private ExtractedStream extractStream(HttpURLConnection connection) throws TransportException {
        // GZIPInputStream reads the gzip header when it is built, so an IOException here can come
        // from the header as well as from an error status. A gzip error body is unzipped too.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())){
            try {
                return new ExtractedStream(new GZIPInputStream(connection.getInputStream()), false, connection);
            } catch (IOException e) {
                InputStream errorStream = connection.getErrorStream();
                if (errorStream == null) {
                    throw new TransportException("Unknown transport error", e);
                }
                try {
                    return new ExtractedStream(new GZIPInputStream(errorStream), true, connection);
                } catch (IOException ex) {
                    ex.addSuppressed(e);
                    throw new TransportException("Can't create GZIP input stream", ex);
                }
            }
        }

        try {
            return new ExtractedStream(connection.getInputStream(), false, connection);
        } catch (IOException e) {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream == null) {
                throw new TransportException("Unknown transport error", e);
            }
            return new ExtractedStream(errorStream, true, connection);
        }
    }

    /**
     * The endpoint's own converter takes precedence over the configuration's default.
     */
    private TransportConverter getConverter() {
        return urlEndpoint.getConverter().orElse(transportConfiguration.getUserDataConverter());
    }

    /**
     * Holds exactly one of a normal body or an error body, both wrapped to disconnect on close.
     * Asking for the absent side throws IllegalStateException, so callers check hasError first.
     */
    private static class ExtractedStream {
        private final InputStream inputStream;
        private final InputStream errorStream;

        private ExtractedStream(InputStream stream, boolean error, HttpURLConnection connection) {
            if (error) {
                this.errorStream = new HttpInputStream(Objects.requireNonNull(stream, "errorStream"), connection);
                this.inputStream = null;
            } else {
                this.errorStream = null;
                this.inputStream = new HttpInputStream(Objects.requireNonNull(stream, "inputStream"), connection);
            }
        }

        public InputStream getInputStream() {
            if (hasError()) {
                throw new IllegalStateException("Stream has error");
            }
            return inputStream;
        }

        public InputStream getErrorStream() {
            if (!hasError()) {
                throw new IllegalStateException("Stream has no errors");
            }
            return errorStream;
        }

        public boolean hasError() {
            return errorStream != null;
        }
    }

    /**
     * Ties the connection's life to the stream: disconnect runs after the wrapped stream closes,
     * so the connection is released when the reader is done.
     */
    private static class HttpInputStream extends FilterInputStream {
        private final HttpURLConnection connection;

        public HttpInputStream(InputStream in, HttpURLConnection connection) {
            super(Objects.requireNonNull(in, "in"));
            this.connection = Objects.requireNonNull(connection, "connection");
        }

        @Override
        public void close() throws IOException {
            super.close();
            connection.disconnect();
        }
    }
}
