package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands where the dialogs of ReportHandlerImpl would be: records the windows asked for and gives
 * the answer a test set.
 */
public class RecordingReportHandler implements ReportHandler {
    public static final List<ReportType> SHOWN = new CopyOnWriteArrayList<>();
    public static volatile boolean consent;
    public static volatile int asked;

    @Override
    public boolean canReport() {
        asked++;
        return consent;
    }

    @Override
    public void showErrorWindow(ReportType reportType, Throwable cause) {
        SHOWN.add(reportType);
    }
}
