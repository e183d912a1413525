/*
 * Drives ReportUtil.sendReport with RecordingReportHandler standing in for the dialogs and a
 * loopback HttpServer standing in for the report service. setUp points ReportHandler.PROPERTY at
 * the recording handler, resets its static state, and binds the server to the port and path of the
 * configured reportServiceUrl. Each request body is kept in received and answered with the current
 * status and a fixed text. Tests set consent and status, send exceptions, and check which windows
 * were shown, how often consent was asked, and what was posted or logged.
 */
package dk.pelnevik.truestarter.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler.ReportType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.net.ssl.SSLException;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportUtilTest {
    /**
     * Filled on the server's threads and read by the test, hence a copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Set by a test and read by the handler on the server's thread.
     */
    private volatile int status = 200;
    private HttpServer server;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty(ReportHandler.PROPERTY, RecordingReportHandler.class.getName());
        // The handler's fields are static, so each test starts with no windows, no asks and no
        // consent.
        RecordingReportHandler.SHOWN.clear();
        RecordingReportHandler.asked = 0;
        RecordingReportHandler.consent = false;
        Fixtures.setupLogging();
        // The report goes where config.json's reportServiceUrl points.
        URL reportServiceUrl = new URL(StaticSettingsContainer.getSettings().getReportServiceUrl());
        // The configured URL must carry an explicit port; getPort returns -1 otherwise, and the
        // socket address rejects that.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), reportServiceUrl.getPort()), 0);
        server.createContext(reportServiceUrl.getPath(), exchange -> {
            received.add(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n")));
            byte[] answer = "quota exceeded".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
        System.clearProperty(ReportHandler.PROPERTY);
    }

    @Test
    void theRootCausePicksTheErrorWindowAndOnlyNotUniqueAlsoAsksToReport() {
        Throwable[] causes = {new FileSystemException("locked"), new ConnectException(), new SSLException("old"),
                new UnknownHostException("nowhere"), new NotEnoughSpaceException(2, 1), new NotUniqueException("twice")};
        for (Throwable cause : causes) {
            // Each cause is wrapped twice, so the window has to be chosen from the root cause
            // rather than the outer exceptions.
            ReportUtil.sendReport(new UpdateFailedException("wrapped", new RuntimeException(cause)));
        }
        // One window per cause, in order: file system to REBOOT, connection to CONNECTION, SSL to
        // OLD_JAVA, unknown host to DNS, disk space to DISK_SIZE, not unique to NOT_UNIQUE_LIST.
        assertEquals(Arrays.asList(ReportType.REBOOT, ReportType.CONNECTION, ReportType.OLD_JAVA,
                ReportType.DNS, ReportType.DISK_SIZE, ReportType.NOT_UNIQUE_LIST), RecordingReportHandler.SHOWN);
        // Only the NotUniqueException case asked for consent, and since consent was false nothing
        // was posted.
        assertEquals(1, RecordingReportHandler.asked);
        assertTrue(received.isEmpty());
    }

    @Test
    void aConsentedReportIsPostedAsJsonAndARefusedOneIsNot() {
        RecordingReportHandler.consent = true;
        ReportUtil.sendReport(new IllegalStateException("boom 77"));
        RecordingReportHandler.consent = false;
        ReportUtil.sendReport(new IllegalStateException("boom 78"));

        // Consent is asked for each report, but only the consented one reaches the server.
        assertEquals(2, RecordingReportHandler.asked);
        assertEquals(1, received.size());
        JSONObject report = new JSONObject(received.get(0));
        assertEquals(LoggerSettings.getProduct(), report.getString("product"));
        // The posted JSON carries the product, log lines that include the first exception's
        // message, and the platform in its metadata.
        assertTrue(report.getJSONArray("lines").toString().contains("boom 77"));
        assertEquals(OperatingSystem.getCurrentPlatform().name(), report.getJSONObject("metadata").getString("platform"));
    }

    @Test
    void anErrorAnswerIsLogged() {
        // A 500 answer must leave 'Can't send report' and the response body in the accumulated
        // logs.
        status = 500;
        RecordingReportHandler.consent = true;
        ReportUtil.sendReport(new IllegalStateException("boom 79"));

        assertEquals(1, received.size());
        String logs = String.join("", LoggerSettings.getAccumulatedLogs());
        assertTrue(logs.contains("Can't send report"));
        assertTrue(logs.contains("quota exceeded"));
    }
}
