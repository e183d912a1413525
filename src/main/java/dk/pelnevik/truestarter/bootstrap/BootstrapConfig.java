/*
 * Immutable value object carrying what Bootstrap needs: proxy, launcher root, updater settings,
 * report sender and client token. Every field is null-checked at construction, so no getter
 * returns null and equals can compare fields directly.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.blackhole.ReportSender;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.UpdaterConfig;

import java.net.Proxy;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;

public class BootstrapConfig {
    private final Proxy proxy;
    private final Path launcherRoot;
    private final UpdaterConfig updaterConfig;
    private final ReportSender reportSender;
    private final UUID clientToken;

    public BootstrapConfig(Proxy proxy, Path launcherRoot, UpdaterConfig updaterConfig,
                           ReportSender reportSender, UUID clientToken) {
        this.proxy = Objects.requireNonNull(proxy, "proxy");
        this.launcherRoot = Objects.requireNonNull(launcherRoot, "launcherRoot");
        this.updaterConfig = Objects.requireNonNull(updaterConfig, "updaterConfig");
        this.reportSender = Objects.requireNonNull(reportSender, "reportSender");
        this.clientToken = Objects.requireNonNull(clientToken, "clientToken");
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * Protected rather than public; Bootstrap, in the same package, reads it to build its
     * DirectoryProvider.
     */
    protected Path getLauncherRoot() {
        return launcherRoot;
    }

    public UpdaterConfig getUpdaterConfig() {
        return updaterConfig;
    }

    public ReportSender getReportSender() {
        return reportSender;
    }

    public UUID getClientToken() {
        return clientToken;
    }

    /**
     * Two configs are equal only when all five fields are equal by their own equals methods;
     * hashCode combines the same five, keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BootstrapConfig that = (BootstrapConfig) o;
        return proxy.equals(that.proxy) &&
                launcherRoot.equals(that.launcherRoot) &&
                updaterConfig.equals(that.updaterConfig) &&
                reportSender.equals(that.reportSender) &&
                clientToken.equals(that.clientToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(proxy, launcherRoot, updaterConfig, reportSender, clientToken);
    }
}
