/*
 * Standalone entry point that copies a bootstrap jar from the path in its first argument to the
 * path in its second, starts the copied jar in a new Java process and exits. Any failure,
 * including wrong arguments, goes to ReportUtil.sendReport instead of propagating.
 */
package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FallbackUpdater {
    private static final Logger LOGGER;

    static {
        LoggerSettings.setup("fallback-updater");
        LOGGER = LoggerFactory.getLogger(FallbackUpdater.class);
    }

    public static void main(String[] args) {
        try {
            LOGGER.info("Starting fallback update");
            if (args == null || args.length != 2) {
                LOGGER.error("Wrong args!", (Object[]) args);
                throw new IllegalArgumentException("Wrong args!" + Arrays.toString(args));
            }

            try {
                // A short fixed pause gives the parent process time to stop; if interrupted, the
                // warning is logged and the copy goes ahead.
                LOGGER.info("Waiting 500ms, if parent didn't stopped");
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                LOGGER.warn("Exception while sleeping", e);
            }

            Path from = Paths.get(args[0]);
            Path to = Paths.get(args[1]);
            LOGGER.info("Copying from '{}' to '{}'", from, to);
            try {
                // Creates missing parent directories, then overwrites any existing target file.
                Files.createDirectories(to.toAbsolutePath().getParent());
                LOGGER.info("Parent directory created, if not exists, actually coping files...");
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOGGER.error("Failed to copy fallback bootstrap", e);
                throw e;
            }

            LOGGER.info("All files copied, relaunching");

            List<String> runArgs = new ArrayList<>();
            runArgs.add(OperatingSystem.getCurrentPlatform().getJavaExecutable().toAbsolutePath().toString());
            runArgs.add("-jar");
            runArgs.add(to.toAbsolutePath().toString());
            try {
                LOGGER.info("Starting fallback bootstrap, command line: {}", runArgs);
                Runtime.getRuntime().exec(runArgs.toArray(new String[0]));
                // Exits only after exec has launched the new process; if exec throws, the error
                // reaches the report path instead.
                System.exit(0);
            } catch (IOException e) {
                LOGGER.error("Failed to start updated bootstrap", e);
                throw e;
            }
        } catch (Throwable e) {
            ReportUtil.sendReport(e);
        }
    }
}
