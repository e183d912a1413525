/*
 * Builds a crash report from the log lines LoggerSettings has accumulated. The report is tagged
 * with the product name and a map of operating system and Java details.
 */
package dk.pelnevik.truestarter.bootstrap.crash;

import dk.pelnevik.blackhole.Report;
import dk.pelnevik.blackhole.ReportBuilder;
import dk.pelnevik.truestarter.bootstrap.LoggerSettings;
import dk.pelnevik.truestarter.bootstrap.OperatingSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class BootstrapReportBuilder {
    public Optional<Report> build() {
        List<String> accumulatedLogs = LoggerSettings.getAccumulatedLogs();
        // With no collected log lines there is nothing to send, so no report is made at all.
        if (accumulatedLogs.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new ReportBuilder()
                .product(LoggerSettings.getProduct())
                .lines(accumulatedLogs)
                .addMetadata(getMetadata())
                .build());
    }

    private Map<String, String> getMetadata() {
        // Eight entries are put below, which matches the initial size.
        Map<String, String> metadata = new HashMap<>(8);
        metadata.put("platform", OperatingSystem.getCurrentPlatform().name());
        metadata.put("os.version", OperatingSystem.getCurrentPlatform().getVersion());
        metadata.put("os.name", System.getProperty("os.name"));
        metadata.put("os.arch", OperatingSystem.getCurrentPlatform().getArch());
        metadata.put("java.home", OperatingSystem.getCurrentPlatform().getJavaHome());
        metadata.put("java.version", OperatingSystem.getCurrentPlatform().getJavaVersion());
        // The absolute path shows where the Java binary lives, whatever the working directory is.
        metadata.put("Java executable", OperatingSystem.getCurrentPlatform().getJavaExecutable().toAbsolutePath().toString());
        metadata.put("Running exe", String.valueOf(OperatingSystem.getCurrentPlatform().isRunningExe()));
        return metadata;
    }
}
