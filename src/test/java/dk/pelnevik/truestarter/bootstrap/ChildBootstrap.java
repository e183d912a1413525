package dk.pelnevik.truestarter.bootstrap;

import java.net.Proxy;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ForkJoinPool;

/**
 * Started by LauncherStarterIT in a child JVM from a copy of bootstrap.jar. Joins the bootstrap as
 * BootstrapGUI does, without the window, against the test's update data.
 */
public class ChildBootstrap {
    static final String LAUNCHER_ID = "bootstrap-it";

    // args: launcher root, branch data URI, update data URI, fallback URI
    public static void main(String[] args) throws Exception {
        LoggerSettings.setup("child-bootstrap");
        builder(LAUNCHER_ID, Paths.get(args[0]))
                .branchDataUri(URI.create(args[1]))
                .updateDataUri(URI.create(args[2]))
                .fallbackUpdateUri(URI.create(args[3]))
                .build()
                .start();
    }

    /**
     * The parts BootstrapGUI hands the builder, with test stand-ins for the window's listener and
     * dialogs.
     */
    static BootstrapBuilder builder(String launcherId, Path launcherRoot) {
        return new BootstrapBuilder()
                .proxy(Proxy.NO_PROXY)
                .listenerFactory(items -> (item, total, delta) -> { })
                .executorService(ForkJoinPool.commonPool())
                .reportHandler(new RecordingReportHandler())
                .launcherId(launcherId)
                .launcherRoot(launcherRoot);
    }
}
