/*
 * Creates a report sender whose target URL is the reportServiceUrl field of the /config.json
 * resource. Sends go through an AnonymousTransportFactory, and only when the handler's canReport
 * returns true at the moment of sending.
 */
package dk.pelnevik.truestarter.bootstrap.crash;

import dk.pelnevik.blackhole.Report;
import dk.pelnevik.blackhole.ReportSender;
import dk.pelnevik.transport.TransportFactory;
import dk.pelnevik.transport.exception.TransportException;
import dk.pelnevik.truestarter.bootstrap.BootstrapBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportSenderFactory {
    public ReportSender create(Proxy proxy, ReportHandler reportHandler) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                BootstrapBuilder.class.getResourceAsStream("/config.json"), StandardCharsets.UTF_8)) {
            JSONObject object = new JSONObject(new JSONTokener(reader));
            // A missing key or a malformed URL fails here, before any transport is built.
            URL reportServiceUrl = new URL(object.getString("reportServiceUrl"));

            return create(reportHandler, new AnonymousTransportFactory(proxy, reportServiceUrl));
        }
    }

    private ReportSender create(ReportHandler reportHandler, TransportFactory transportFactory) {
        return new AskedReportSender(transportFactory, reportHandler);
    }

    private static final class AskedReportSender extends ReportSender {
        private final ReportHandler reportHandler;

        private AskedReportSender(TransportFactory factory, ReportHandler reportHandler) {
            super(factory);
            this.reportHandler = Objects.requireNonNull(reportHandler, "reportHandler");
        }

        @Override
        public void sendReport(Report report) throws TransportException {
            // When canReport is false the report is dropped silently, with no exception.
            if (reportHandler.canReport()) {
                super.sendReport(report);
            }
        }
    }
}
