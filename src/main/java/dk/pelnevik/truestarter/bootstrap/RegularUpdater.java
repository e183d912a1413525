/*
 * Runs as a separate process that copies files into place and then starts the launcher again. main
 * checks the argument list, optionally builds a progress listener named by a system property,
 * pauses, and copies each source over its target. It then starts the relaunch file, either
 * directly or through java -jar, and exits. Any failure along the way ends in
 * ReportUtil.sendReport.
 */
package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegularUpdater {
    private static final Logger LOGGER;

    static {
        // Runs before getLogger, so the logging setup is in place when this class's logger is
        // created.
        LoggerSettings.setup("regular-updater");
        LOGGER = LoggerFactory.getLogger(RegularUpdater.class);
    }

    // args: relaunch jar, followed by (source, target) pairs of files to copy
    public static void main(String[] args) {
        try {
            LOGGER.info("Starting regular update");
            // Accepts only an odd count of at least three: the relaunch path plus whole pairs. For
            // example, five args pass, while two or four fail because (length + 1) is odd.
            if (args == null || args.length < 2 || (args.length + 1) % 2 != 0) {
                LOGGER.error("Wrong args!", (Object[]) args);
                throw new IllegalArgumentException("Wrong args!" + Arrays.toString(args));
            }

            FileCopyListener copyListener = null;
            String property = System.getProperty(FileCopyListener.PROPERTY);
            LOGGER.info("Using FileCopyListener {}", property);

            // The property holds a class name, created through its no-arg constructor. If that
            // fails, a warning is logged and copying goes on without progress updates.
            if (property != null && !property.isEmpty()) {
                try {
                    copyListener = (FileCopyListener) Class.forName(property).getDeclaredConstructor().newInstance();
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                        NoSuchMethodException | ClassNotFoundException e) {
                    LOGGER.warn("Can't create copy listener instance", e);
                }
            }

            // Integer division of the pairs after the jar path; for example, 5 args give 2 files.
            long totalFiles = (args.length - 1) / 2;
            LOGGER.info("Total files to copy {}", totalFiles);
            if (copyListener != null) {
                copyListener.setTotalFiles(totalFiles);
            }

            try {
                LOGGER.info("Waiting 500ms, if parent didn't stopped");
                // Half-second pause, which the log ties to the parent process having stopped.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LOGGER.warn("Exception while sleeping", e);
            }

            Path relaunchJar = Paths.get(args[0]);
            LOGGER.info("Relaunch jar: {}", relaunchJar);
            for (int i = 1; i < args.length; i += 2) {
                LOGGER.info("Copying '{}' to '{}'", args[i], args[i + 1]);
                Path source = Paths.get(args[i]);
                Path target = Paths.get(args[i + 1]);
                try {
                    Files.createDirectories(target.getParent());
                    LOGGER.info("Parent directory created, if not exists, actually coping files...");
                    // A failure is rethrown, so later pairs are skipped, files already copied stay
                    // in place, and the outer catch reports it.
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                    if (copyListener != null) {
                        copyListener.addCopied(1);
                    }
                } catch (IOException e) {
                    LOGGER.error("Failed to copy file, source: {}, target: {}", source, target, e);
                    throw e;
                }
            }
            LOGGER.info("All files copied, relaunching");

            List<String> runArgs = new ArrayList<>();
            OperatingSystem currentPlatform = OperatingSystem.getCurrentPlatform();
            // An executable build is started straight from the relaunch path; otherwise the
            // platform's java binary runs it with -jar.
            if (currentPlatform.isRunningExe()) {
                LOGGER.info("Running as executable");
                runArgs.add(relaunchJar.toAbsolutePath().toString());
            } else {
                LOGGER.info("Running as JAR");
                runArgs.add(currentPlatform.getJavaExecutable().toAbsolutePath().toString());
                runArgs.add("-jar");
                runArgs.add(relaunchJar.toAbsolutePath().toString());
            }
            try {
                LOGGER.info("Starting regular bootstrap, command line: {}", runArgs);
                Runtime.getRuntime().exec(runArgs.toArray(new String[0]));
                // Reached only if exec returned without error; a failed start is rethrown to the
                // outer catch.
                System.exit(0);
            } catch (IOException e) {
                LOGGER.error("Failed to start bootstrap", e);
                throw e;
            }
        } catch (Throwable e) {
            // Every exception or error from the steps above goes to ReportUtil instead of escaping
            // main.
            ReportUtil.sendReport(e);
        }
    }
}
