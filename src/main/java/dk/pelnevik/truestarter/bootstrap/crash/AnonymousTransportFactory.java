/*
 * Sends crash reports over HTTP to one report service URL. The constructor builds a single
 * transport whose endpoint posts a Report as UTF-8 JSON, and createTransport returns that same
 * instance for any ReportEndpoint. The nested converter can only write: it turns a Report into
 * JSON through ReportSer. Any attempt to read a response or error body drains the stream and
 * fails, with the body text in the exception message.
 */
package dk.pelnevik.truestarter.bootstrap.crash;

import dk.pelnevik.blackhole.Report;
import dk.pelnevik.blackhole.ReportEndpoint;
import dk.pelnevik.transport.Endpoint;
import dk.pelnevik.transport.Transport;
import dk.pelnevik.transport.TransportConverter;
import dk.pelnevik.transport.TransportFactory;
import dk.pelnevik.transport.exception.TransportException;
import dk.pelnevik.transport.http.HttpTransport;
import dk.pelnevik.transport.http.config.HttpTransportConfiguration;
import dk.pelnevik.transport.http.url.URLConfig;
import dk.pelnevik.transport.http.url.URLEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;

public class AnonymousTransportFactory implements TransportFactory {
    /**
     * Chunk size used by readFully when draining a response body.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Built once in the constructor and shared by every createTransport call.
     */
    private final Transport<Report, Void> transport;

    public AnonymousTransportFactory(Proxy proxy, URL reportServiceUrl) {
        // Only the URL is checked here; the proxy is passed on exactly as given.
        Objects.requireNonNull(reportServiceUrl, "reportServiceUrl");
        URLConfig<Report> reportURLConfig = new URLConfig<>(reportServiceUrl, null);
        // Endpoint for the report URL with JSON media types declared; the ReportConverter below
        // produces the body bytes.
        URLEndpoint<Report, Void> endpoint = URLEndpoint.of(reportURLConfig, null,
                new ReportConverter(), "application/json; charset=utf-8", "application/json");

        HttpTransportConfiguration configuration = new HttpTransportConfiguration(
                proxy, 5000, 5000, new ReportConverter());
        this.transport = new HttpTransport<>(configuration, endpoint);
    }

    @Override
    public <REQ, RES> Transport<REQ, RES> createTransport(Endpoint<REQ, RES> endpoint) throws TransportException {
        // Anything other than a ReportEndpoint is refused, so the unchecked cast below only ever
        // reaches callers asking for the report transport.
        if (!(endpoint instanceof ReportEndpoint)) {
            throw new IllegalArgumentException("Only report endpoint is supported");
        }
        // Unchecked cast: the caller's REQ and RES types are not verified against Report and Void.
        return (Transport<REQ, RES>) this.transport;
    }

    private static final class ReportConverter implements TransportConverter {
        private final ReportSer reportSer = new ReportSer();

        @Override
        public <REQ, RES, RET> Optional<RET> read(Endpoint<REQ, RES> endpoint, Class<RET> retClass, InputStream inputStream) throws TransportException {
            // Reading is never supported: the body is drained into an exception, and that
            // exception is thrown.
            throw generateReadException(inputStream);
        }

        @Override
        public <REQ, RES> void write(Endpoint<REQ, RES> endpoint, Class<REQ> reqClass, REQ req, OutputStream outputStream) throws TransportException {
            // The declared class is compared exactly, so a subclass of Report is refused too.
            if (reqClass != Report.class) {
                throw new UnsupportedOperationException("Can't write non Report class, provided class: " + reqClass);
            }
            try {
                // The whole JSON text is built in memory, then written as UTF-8 bytes in one call;
                // an IOException from the stream becomes a TransportException.
                outputStream.write(reportSer.serialize((Report) req).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new TransportException("Failed to write", e);
            }
        }

        @Override
        public <REQ, RES, RET> TransportException readError(Endpoint<REQ, RES> endpoint,
                                                            Class<RET> retClass, InputStream inputStream)
                throws TransportException {
            throw generateReadException(inputStream);
        }

        /**
         * Returns the exception instead of throwing it, so the callers throw it themselves;
         * draining the stream can itself throw first.
         */
        private TransportException generateReadException(InputStream inputStream) throws TransportException {
            ByteArrayOutputStream baos = readFully(inputStream);
            String content = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            return new TransportException("Read not supported. Content: " + content);
        }

        private ByteArrayOutputStream readFully(InputStream inputStream) throws TransportException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            try {
                int read;
                // Loops until end of stream (-1), appending only the bytes actually read in each
                // chunk.
                while ((read = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, read);
                }
            } catch (IOException e) {
                throw new TransportException("Can't read", e);
            }
            return baos;
        }
    }
}
