/*
 * Holds six launcher settings, read once from the classpath resource /config.json and shared
 * across the process. getSettings loads them lazily on the first call and returns the same
 * instance afterward; the getters return the stored strings. Loading throws a RuntimeException if
 * the resource cannot be read or a key is missing.
 */
package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;
import org.json.JSONTokener;

public class StaticSettingsContainer {
    /**
     * Volatile, so a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile StaticSettingsContainer settings;

    private final String launcherId;
    private final String branch;
    private final String updateDataUri;
    private final String fallbackUpdateUri;
    private final String branchDataUri;
    private final String reportServiceUrl;

    private StaticSettingsContainer(String launcherId, String branch, String updateDataUri, String fallbackUpdateUri,
                                    String branchDataUri, String reportServiceUrl) {
        // Every value is required; a null fails construction with the field name as the message.
        this.launcherId = Objects.requireNonNull(launcherId, "launcherId");
        this.branch = Objects.requireNonNull(branch, "branch");
        this.updateDataUri = Objects.requireNonNull(updateDataUri, "updateDataUri");
        this.fallbackUpdateUri = Objects.requireNonNull(fallbackUpdateUri, "fallbackUpdateUri");
        this.branchDataUri = Objects.requireNonNull(branchDataUri, "branchDataUri");
        this.reportServiceUrl = Objects.requireNonNull(reportServiceUrl, "reportServiceUrl");
    }

    public String getLauncherId() {
        return launcherId;
    }

    public String getBranch() {
        return branch;
    }

    public String getUpdateDataUri() {
        return updateDataUri;
    }

    public String getFallbackUpdateUri() {
        return fallbackUpdateUri;
    }

    public String getBranchDataUri() {
        return branchDataUri;
    }

    public String getReportServiceUrl() {
        return reportServiceUrl;
    }

    public static StaticSettingsContainer getSettings() {
        // Double-checked locking: the outer check skips the lock once loaded, and the inner one
        // stops two threads that both saw null from loading twice.
        if (settings == null) {
            synchronized (StaticSettingsContainer.class) {
                if (settings == null) {
                    // The leading slash resolves the name from the classpath root, looked up
                    // through BootstrapBuilder's class.
                    try (InputStreamReader reader = new InputStreamReader(BootstrapBuilder.class
                            .getResourceAsStream("/config.json"), StandardCharsets.UTF_8)) {
                        JSONObject object = new JSONObject(new JSONTokener(reader));
                        // getString throws if a key is absent; that exception is not caught here
                        // and settings stays null, so a later call tries again.
                        String launcherId = object.getString("launcherId");
                        String branch = object.getString("branch");
                        String updateDataUri = object.getString("updateDataUri");
                        String fallbackUpdateUri = object.getString("fallbackUpdateUri");
                        String branchDataUri = object.getString("branchDataUri");
                        String reportServiceUrl = object.getString("reportServiceUrl");
                        settings = new StaticSettingsContainer(launcherId, branch, updateDataUri, fallbackUpdateUri,
                                branchDataUri, reportServiceUrl);
                    } catch (IOException e) {
                        throw new RuntimeException("Can't load launcher settings", e);
                    }
                }
            }
        }
        return settings;
    }
}
