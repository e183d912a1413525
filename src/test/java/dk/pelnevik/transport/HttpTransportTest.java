/*
 * Tests report transport over HTTP against servers on the loopback address. Error statuses must
 * surface as TransportException whose message holds the response body, decompressed when it is
 * gzip-encoded; requests must be POSTs with a JSON UTF-8 content type; and after transmit, or
 * after closing the stream from getInputStream, the client must close the connection. An
 * unreachable host gives TransportException, while a non-HTTP URL or an endpoint the factory can't
 * handle gives IllegalArgumentException.
 */
package dk.pelnevik.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dk.pelnevik.blackhole.Report;
import dk.pelnevik.blackhole.ReportEndpoint;
import dk.pelnevik.blackhole.ReportSender;
import dk.pelnevik.transport.exception.TransportException;
import dk.pelnevik.truestarter.bootstrap.crash.AnonymousTransportFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class HttpTransportTest {
    private static final Report REPORT = new Report("product", Collections.singletonList("line"), Collections.emptyMap());

    private static ReportSender sender(URL url) {
        return new ReportSender(new AnonymousTransportFactory(Proxy.NO_PROXY, url));
    }

    @Test
    void errorAnswersBecomeTransportExceptionsWithTheirBodyGzippedOrNot() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's thread, hence the thread-safe list.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = "plain failure".getBytes(StandardCharsets.UTF_8);
            // Only /gzip answers with a gzip body and a Content-Encoding header, so the client has
            // to decode it before the text can appear in the message.
            if (exchange.getRequestURI().getPath().equals("/gzip")) {
                ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                try (OutputStream out = new GZIPOutputStream(gzipped)) {
                    out.write("gzipped failure".getBytes(StandardCharsets.UTF_8));
                }
                body = gzipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            TransportException plain = assertThrows(TransportException.class, () -> sender(new URL(base + "/plain")).sendReport(REPORT));
            assertTrue(plain.getMessage().contains("plain failure"), plain.getMessage());
            TransportException gzip = assertThrows(TransportException.class, () -> sender(new URL(base + "/gzip")).sendReport(REPORT));
            assertTrue(gzip.getMessage().contains("gzipped failure"), gzip.getMessage());
            assertEquals("POST application/json; charset=utf-8", requests.get(0));
        } finally {
            // In finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /** Answers one request with a short body, then waits for the client to close; returns the request head. */
    private static String answerOnceAndAwaitClose(ServerSocket server) {
        try (Socket socket = server.accept()) {
            // A five-second read timeout turns a client that never closes into an exception
            // instead of a hung test.
            socket.setSoTimeout(5000);
            // ISO-8859-1 maps each byte to one char, so skipping Content-Length chars skips
            // exactly the body bytes.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder head = new StringBuilder();
            int length = 0;
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                head.append(line).append('\n');
                if (line.toLowerCase().startsWith("content-length:")) {
                    // 15 is the length of "content-length:"; the name was matched in lower case
                    // because header names ignore case.
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            in.skip(length);
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.ISO_8859_1));
            // A read of -1 means the client closed its end after the answer; a timeout throws and
            // fails the future instead.
            assertEquals(-1, in.read(), "the client keeps the connection open");
            return head.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void postsSendTheirContentTypeAndReleaseTheConnection() throws Exception {
        // Port 0 and a backlog of 1; the two exchanges below are accepted one after the other.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Transport<Report, Void> transport = new AnonymousTransportFactory(Proxy.NO_PROXY,
                    new URL("http://127.0.0.1:" + server.getLocalPort() + "/report")).createTransport(new ReportEndpoint());

            // The server side runs asynchronously because transmit blocks until the answer comes.
            CompletableFuture<String> sent = CompletableFuture.supplyAsync(() -> answerOnceAndAwaitClose(server));
            assertFalse(transport.transmit(REPORT).isPresent());
            assertTrue(sent.get().contains("Content-Type: application/json; charset=utf-8"));

            CompletableFuture<String> streamed = CompletableFuture.supplyAsync(() -> answerOnceAndAwaitClose(server));
            try (InputStream in = transport.getInputStream(REPORT)) {
                // The first byte of the "ok" body; closing the stream must release the connection
                // so the server's read sees -1.
                assertEquals('o', in.read());
            }
            assertTrue(streamed.get().contains("Content-Type: application/json; charset=utf-8"), streamed.get());
        }
    }

    @Test
    void unreachableServersAndUnsupportedTargetsAreRejected() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is closed at once, so the port is free and the connection is expected to
            // be refused when the report is sent.
            closedPort = socket.getLocalPort();
        }
        URL closed = new URL("http://127.0.0.1:" + closedPort + "/report");
        assertThrows(TransportException.class, () -> sender(closed).sendReport(REPORT));
        // A file URL is refused as an argument rather than as a transport failure.
        assertThrows(IllegalArgumentException.class, () -> sender(new URL("file:/tmp/report")).sendReport(REPORT));
        // An anonymous endpoint that overrides nothing is not one the factory can build a
        // transport for.
        assertThrows(IllegalArgumentException.class, () -> new AnonymousTransportFactory(Proxy.NO_PROXY, closed)
                .createTransport(new Endpoint<String, Void>() { }));
    }
}
