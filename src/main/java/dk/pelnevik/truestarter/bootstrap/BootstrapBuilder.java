/*
 * Collects optional settings fluently, then build fills each unset one from static settings or
 * user preferences, stores the chosen values and produces a Bootstrap. Proxy, listener factory,
 * executor and report handler must be set before build. Build also fetches branch data over the
 * network through the proxy to check the branch, so it can fail with IOException. Preferences live
 * under a node named by the launcher id, the same node the static getLauncherRoot helper reads.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.blackhole.ReportSender;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;
import dk.pelnevik.truestarter.bootstrap.crash.ReportSenderFactory;
import dk.pelnevik.truestarter.bootstrap.download.ListenerFactory;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.UpdaterConfig;
import dk.pelnevik.truestarter.bootstrap.metadata.update.BranchData;
import dk.pelnevik.truestarter.bootstrap.ser.BranchDataSer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.prefs.Preferences;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BootstrapBuilder {
    /**
     * Package-visible so Bootstrap can use these as substitution variable names; BRANCH_CFG also
     * serves as a preference key here.
     */
    static final String BRANCH_CFG = "branch";
    static final String LAUNCHER_ID_CFG = "launcherId";
    private static final String DIR_CFG = "dir";
    private static final String CLIENT_TOKEN_CFG = "clientToken";

    private Proxy proxy;
    private URI updateDataUri;
    private URI fallbackUpdateUri;
    private URI branchDataUri;
    private URL reportServiceUrl;

    private String launcherId;
    private String branch;
    private Path launcherRoot;
    private ListenerFactory listenerFactory;
    private ExecutorService executorService;
    private boolean preferIPv4;
    private ReportHandler reportHandler;
    private UUID clientToken;

    /**
     * Setters for objects that build requires reject null at once; the URI, id and branch setters
     * accept null, meaning use the default.
     */
    public BootstrapBuilder proxy(Proxy proxy) {
        this.proxy = Objects.requireNonNull(proxy, "proxy");
        return this;
    }

    public BootstrapBuilder updateDataUri(URI updateDataUri) {
        this.updateDataUri = updateDataUri;
        return this;
    }

    public BootstrapBuilder fallbackUpdateUri(URI fallbackUpdateUri) {
        this.fallbackUpdateUri = fallbackUpdateUri;
        return this;
    }

    public BootstrapBuilder branchDataUri(URI branchDataUri) {
        this.branchDataUri = branchDataUri;
        return this;
    }

    public BootstrapBuilder reportServiceUrl(URL reportServiceUrl) {
        this.reportServiceUrl = reportServiceUrl;
        return this;
    }

    public BootstrapBuilder launcherId(String launcherId) {
        this.launcherId = launcherId;
        return this;
    }

    public BootstrapBuilder branch(String branch) {
        this.branch = branch;
        return this;
    }

    public BootstrapBuilder launcherRoot(Path launcherRoot) {
        this.launcherRoot = Objects.requireNonNull(launcherRoot, "launcherRoot");
        return this;
    }

    public BootstrapBuilder listenerFactory(ListenerFactory listenerFactory) {
        this.listenerFactory = Objects.requireNonNull(listenerFactory, "listenerFactory");
        return this;
    }

    public BootstrapBuilder executorService(ExecutorService executorService) {
        this.executorService = Objects.requireNonNull(executorService, "executorService");
        return this;
    }

    public BootstrapBuilder preferIPv4(boolean preferIPv4) {
        this.preferIPv4 = preferIPv4;
        return this;
    }

    public BootstrapBuilder reportHandler(ReportHandler reportHandler) {
        this.reportHandler = Objects.requireNonNull(reportHandler, "reportHandler");
        return this;
    }

    public BootstrapBuilder clientToken(UUID clientToken) {
        this.clientToken = Objects.requireNonNull(clientToken, "clientToken");
        return this;
    }

    public Bootstrap build() throws IOException {
        Objects.requireNonNull(proxy, "proxy");
        Objects.requireNonNull(listenerFactory, "listenerFactory");
        Objects.requireNonNull(executorService, "executorService");
        Objects.requireNonNull(reportHandler, "reportHandler");

        // These are process-wide system properties; when the flag is false, existing values are
        // left untouched.
        if (preferIPv4) {
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
        }

        StaticSettingsContainer settings = StaticSettingsContainer.getSettings();

        if (launcherId == null) {
            launcherId = settings.getLauncherId();
        }
        // The launcher id must be resolved before this line, because it names the preferences node
        // that holds the branch, directory and client token.
        Preferences preferences = Preferences.userNodeForPackage(BootstrapConfig.class).node(this.launcherId);

        if (branchDataUri == null) {
            branchDataUri = URI.create(settings.getBranchDataUri());
        }
        if (updateDataUri == null) {
            updateDataUri = URI.create(settings.getUpdateDataUri());
        }
        if (fallbackUpdateUri == null) {
            fallbackUpdateUri = URI.create(settings.getFallbackUpdateUri());
        }
        if (reportServiceUrl == null) {
            reportServiceUrl = new URL(settings.getReportServiceUrl());
        }

        // Branch precedence is the explicit setter, then the stored preference, then the static
        // default; the result is written back at once so the choice persists.
        if (branch == null) {
            branch = preferences.get(BRANCH_CFG, settings.getBranch());
        }

        preferences.put(BRANCH_CFG, this.branch);

        BranchData branchData = fetchBranchData(this.branchDataUri);
        // If the fetched list lacks the branch, the first one its iterator yields replaces it and
        // is stored; an empty list makes next() throw NoSuchElementException. Example: with stored
        // branch beta and a list holding only stable, the branch becomes stable.
        if (!branchData.getBranches().contains(branch)) {
            branch = branchData.getBranches().iterator().next();
            preferences.put(BRANCH_CFG, branch);
        }

        if (launcherRoot == null) {
            launcherRoot = getLauncherRoot(launcherId);
        }

        // Stored as an absolute path so a later getLauncherRoot call finds the same directory even
        // when no root is set.
        preferences.put(DIR_CFG, launcherRoot.toAbsolutePath().toString());

        // An explicit token overwrites the stored one. Otherwise the stored string is parsed, or
        // on first run a random UUID is created and stored. A malformed stored string makes
        // UUID.fromString throw.
        if (clientToken == null) {
            String clientTokenStr = preferences.get(CLIENT_TOKEN_CFG, null);
            if (clientTokenStr == null) {
                clientToken = UUID.randomUUID();
                preferences.put(CLIENT_TOKEN_CFG, clientToken.toString());
            } else {
                clientToken = UUID.fromString(clientTokenStr);
            }
        } else {
            preferences.put(CLIENT_TOKEN_CFG, clientToken.toString());
        }

        UpdaterConfig updaterConfig = new UpdaterConfig(Objects.requireNonNull(updateDataUri, "updateDataUri"),
                Objects.requireNonNull(fallbackUpdateUri, "fallbackUpdateUri"),
                Objects.requireNonNull(branchDataUri, "branchDataUri"),
                Objects.requireNonNull(launcherId, "launcherId"),
                Objects.requireNonNull(branch, "branch"));

        // The report sender uses the same proxy as the branch data fetch and the rest of the
        // bootstrap.
        ReportSender reportSender = new ReportSenderFactory().create(proxy, reportHandler);
        BootstrapConfig bootstrapConfig = new BootstrapConfig(proxy, launcherRoot,
                updaterConfig, reportSender, clientToken);
        return new Bootstrap(bootstrapConfig, listenerFactory, executorService);
    }

    /**
     * Opens a connection through the configured proxy, reads the body as UTF-8 JSON and
     * deserializes it; the reader is closed even if parsing fails.
     */
    private BranchData fetchBranchData(URI branchDataUri) throws IOException {
        Objects.requireNonNull(branchDataUri, "branchDataUri");
        Objects.requireNonNull(proxy, "proxy");
        try (InputStreamReader reader = new InputStreamReader(branchDataUri.toURL().openConnection(proxy).getInputStream(),
                StandardCharsets.UTF_8)) {
            return new BranchDataSer().deserialize(new JSONObject(new JSONTokener(reader)));
        }
    }

    /**
     * Returns the stored directory when one exists, otherwise user.home joined with the launcher
     * id; home /home/user and id app give /home/user/app.
     */
    static Path getLauncherRoot(String launcherId) {
        Preferences preferences = Preferences.userNodeForPackage(BootstrapConfig.class).node(launcherId);
        String launcherDir = preferences.get(DIR_CFG, null);
        if (launcherDir != null) {
            return Paths.get(launcherDir).toAbsolutePath();
        }
        return Paths.get(System.getProperty("user.home"), launcherId).toAbsolutePath();
    }
}
