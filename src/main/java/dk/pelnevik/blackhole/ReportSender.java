/*
 * Sends a Report by asking the injected TransportFactory for a transport bound to a ReportEndpoint
 * and transmitting the report through it.
 */
package dk.pelnevik.blackhole;

import dk.pelnevik.transport.TransportFactory;
import dk.pelnevik.transport.exception.TransportException;

import java.util.Objects;

public class ReportSender {
    private final TransportFactory factory;

    public ReportSender(TransportFactory factory) {
        this.factory = Objects.requireNonNull(factory, "factory");
    }

    public void sendReport(Report report) throws TransportException {
        // A new endpoint and a new transport are created on every call, and a TransportException
        // reaches the caller.
        factory.createTransport(new ReportEndpoint()).transmit(report);
    }
}
