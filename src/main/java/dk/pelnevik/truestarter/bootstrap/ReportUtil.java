/*
 * Turns a fatal bootstrap failure into either an error window or a sent crash report. sendReport
 * logs the error and creates the handler class named by a system property. It walks the cause
 * chain to its last element, and for known root-cause types it shows the matching window.
 * Otherwise it builds a report and sends it without a proxy. Failures inside this path are logged
 * with the original error attached as suppressed.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.blackhole.Report;
import dk.pelnevik.blackhole.ReportSender;
import dk.pelnevik.transport.exception.TransportException;
import dk.pelnevik.truestarter.bootstrap.crash.BootstrapReportBuilder;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;
import dk.pelnevik.truestarter.bootstrap.crash.ReportSenderFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.FileSystemException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportUtil.class);

    public static void sendReport(Throwable e) {
        LOGGER.error("Unknown error", e);
        String property = System.getProperty(ReportHandler.PROPERTY);
        // With no handler configured, the error is only logged.
        if (property == null || property.isEmpty()) {
            return;
        }
        ReportHandler reportHandler;
        try {
            reportHandler = (ReportHandler) Class.forName(property).getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                NoSuchMethodException | ClassNotFoundException ex) {
            // Attaches the original error, so the logged exception carries both.
            ex.addSuppressed(e);
            LOGGER.error("Can't create report handler instance", ex);
            return;
        }
        // The window is chosen by the innermost cause, so a SocketException wrapped in another
        // exception still maps to CONNECTION.
        Throwable rootCause = getRootCause(e);
        if (rootCause instanceof NotUniqueException) {
            LOGGER.info("Showing NOT_UNIQUE_LIST window");
            // This branch has no return, so after the window the code goes on to build and send a
            // report.
            reportHandler.showErrorWindow(ReportHandler.ReportType.NOT_UNIQUE_LIST, e);
        } else if (rootCause instanceof FileSystemException) {
            LOGGER.info("Showing REBOOT window");
            reportHandler.showErrorWindow(ReportHandler.ReportType.REBOOT, e);
            return;
        } else if (rootCause instanceof SocketException) {
            LOGGER.info("Showing CONNECTION window");
            reportHandler.showErrorWindow(ReportHandler.ReportType.CONNECTION, e);
            return;
        } else if (rootCause instanceof SSLException) {
            LOGGER.info("Showing OLD_JAVA window");
            reportHandler.showErrorWindow(ReportHandler.ReportType.OLD_JAVA, e);
            return;
        } else if (rootCause instanceof UnknownHostException) {
            LOGGER.info("Showing DNS window");
            reportHandler.showErrorWindow(ReportHandler.ReportType.DNS, e);
            return;
        } else if (rootCause instanceof NotEnoughSpaceException) {
            LOGGER.info("Showing DISK_SIZE window");
            reportHandler.showErrorWindow(ReportHandler.ReportType.DISK_SIZE, e);
            return;
        }
        ReportSender reportSender;
        try {
            // Reached only for NotUniqueException or for root causes outside the checks above.
            reportSender = new ReportSenderFactory().create(Proxy.NO_PROXY, reportHandler);
        } catch (IOException ex) {
            ex.addSuppressed(e);
            LOGGER.error("Can't create ReportSender", ex);
            return;
        }
        // The report comes from BootstrapReportBuilder, not from e; an empty result sends nothing.
        Optional<Report> report = new BootstrapReportBuilder().build();
        if (report.isPresent()) {
            try {
                reportSender.sendReport(report.get());
            } catch (TransportException ex) {
                ex.addSuppressed(e);
                LOGGER.error("Can't send report", ex);
            }
        } else {
            LOGGER.error("No report lines found.");
        }
    }

    private static Throwable getRootCause(Throwable throwable) {
        List<Throwable> list = getThrowableList(throwable);
        // For example, A caused by B caused by C gives [A, B, C] and returns C; a throwable with
        // no cause returns itself.
        return list.size() < 2 ? throwable : list.get(list.size() - 1);
    }

    private static List<Throwable> getThrowableList(Throwable throwable) {
        List<Throwable> list = new ArrayList<>();
        // The contains check stops at a repeated throwable, so a cycle A to B to A ends with [A,
        // B].
        while (throwable != null && !list.contains(throwable)) {
            list.add(throwable);
            throwable = throwable.getCause();
        }

        return list;
    }
}
