/*
 * Lets the bootstrap ask whether reporting is allowed, and show an error window for a given kind
 * of failure.
 */
package dk.pelnevik.truestarter.bootstrap.crash;

public interface ReportHandler {
    String PROPERTY = "bootstrap.report_handler";

    boolean canReport();
    void showErrorWindow(ReportType reportType, Throwable cause);

    enum ReportType {
        REBOOT,

        CONNECTION,
        OLD_JAVA,
        DNS, NOT_UNIQUE_LIST, DISK_SIZE
    }
}
