/*
 * Entry point of the graphical bootstrap. After a disk-space check it stores the GUI copy-listener
 * and report-handler class names in system properties and shows the frame. It then builds and
 * starts the Bootstrap on a pool thread, which leaves the Swing event thread free to repaint.
 * Download progress reaches the frame's bar through GuiListenerFactory. However the worker ends,
 * it closes the frame and exits the JVM on the event thread, and any failure is logged and passed
 * to ReportUtil.
 */
package dk.pelnevik.truestarter.bootstrap.gui;

import dk.pelnevik.truestarter.bootstrap.Bootstrap;
import dk.pelnevik.truestarter.bootstrap.BootstrapBuilder;
import dk.pelnevik.truestarter.bootstrap.DiskSizeChecker;
import dk.pelnevik.truestarter.bootstrap.FileCopyListener;
import dk.pelnevik.truestarter.bootstrap.LoggerSettings;
import dk.pelnevik.truestarter.bootstrap.ReportUtil;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;

import java.net.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapGUI {
    private static final Logger LOGGER;

    static {
        LoggerSettings.setup("bootstrap-gui");
        LOGGER = LoggerFactory.getLogger(BootstrapGUI.class);
    }

    public static void main(String[] args) {
        try {
            // Fails early unless 32 MiB (32 * 1024 * 1024 bytes) is available in a fresh temp
            // directory, which is removed again.
            DiskSizeChecker.checkTempSize("size-check", DiskSizeChecker.MIB_32);
            // Both properties are set before the bootstrap is built and started.
            System.setProperty(FileCopyListener.PROPERTY, FileCopyListenerImpl.class.getName());
            System.setProperty(ReportHandler.PROPERTY, ReportHandlerImpl.class.getName());
            BootstrapFrame frame = new BootstrapFrame("Bootstrap v1.3");
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);

            ExecutorService executorService = newExecutorService();
            executorService.execute(() -> {
                Bootstrap bootstrap;
                try {
                    // The pool that runs this task is also handed to the bootstrap, so the
                    // bootstrap's own work shares those threads.
                    bootstrap = new BootstrapBuilder()
                            .proxy(Proxy.NO_PROXY)
                            .listenerFactory(new GuiListenerFactory(frame.getProgressBar()))
                            .executorService(executorService)
                            .reportHandler(new ReportHandlerImpl())
                            .preferIPv4(true)
                            .build();
                    bootstrap.start();
                } catch (Exception e) {
                    LOGGER.error("Can't start bootstrap", e);
                    ReportUtil.sendReport(e);
                } finally {
                    // Runs after success or failure, and the exit code is 0 either way. Queuing
                    // the exit with invokeLater lets Swing updates queued earlier run first.
                    SwingUtilities.invokeLater(() -> {
                        frame.dispose();
                        System.exit(0);
                    });
                }
            });
        } catch (Throwable e) {
            // Catches only failures on the main thread; errors inside the worker go through its
            // own catch.
            LOGGER.error("Can't start bootstrap", e);
            ReportUtil.sendReport(e);
        }
    }

    private static ExecutorService newExecutorService() {
        Thread.UncaughtExceptionHandler handler = (t, e) -> LOGGER.error("Uncaught error", e);
        // Parallelism is capped at Short.MAX_VALUE (32767), the largest a ForkJoinPool accepts, so
        // 8 processors give 8 threads. Async mode runs submitted tasks in FIFO order, and uncaught
        // errors are logged.
        return new ForkJoinPool(Math.min(Short.MAX_VALUE, Runtime.getRuntime().availableProcessors()),
                ForkJoinPool.defaultForkJoinWorkerThreadFactory, handler, true);
    }
}
