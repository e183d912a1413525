/*
 * Drives one bootstrap run: fetch the update metadata, download its entries, then either hand
 * control to a separate updater JVM or start the launcher JVM. launch gets UpdateData, refills the
 * shared repositories map from it, and passes one download result to regularUpdate and then to
 * startLauncher. If fetching fails, fallbackUpdate runs on the fallback URI instead. Each stage
 * first calls checkFailed, builds a java command line and starts it with Runtime.exec in the
 * launcher root. regularUpdate returns normally only when the running bootstrap is already
 * current, and that is the only way startLauncher is reached.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.pdl.AsyncDownloadSupport;
import dk.pelnevik.pdl.CheckSum;
import dk.pelnevik.pdl.DownloadResponse;
import dk.pelnevik.truestarter.bootstrap.download.UpdateDownloader;
import dk.pelnevik.truestarter.bootstrap.download.WrappedDownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.auth.MojangAuthSettings;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.BootstrapEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.EntryData;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.LibraryEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.ModuleEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.settings.Settings;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;
import dk.pelnevik.truestarter.bootstrap.metadata.update.UpdateData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherStarter {
    private static final Logger LOGGER = LoggerFactory.getLogger(LauncherStarter.class);
    /**
     * Prefix of the system property that tells each spawned JVM where the launcher root is; the
     * absolute root path is appended directly after the equals sign.
     */
    private static final String LAUNCHER_ROOT_PROPERTY = "-Dlauncher.root=";
    /**
     * Read chunk of 8192 bytes used by checkSumEquals when hashing the running bootstrap.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    private final BootstrapConfig bootstrapConfig;
    private final UpdateDataProvider updateDataProvider;
    /**
     * Shared map that launch clears and refills in place, so it must be modifiable, and the
     * caller's reference sees the new repositories.
     */
    private final Map<String, MavenRepo> repositories;
    private final UpdateDownloader updateDownloader;
    private final DirectoryProvider directoryProvider;

    public LauncherStarter(BootstrapConfig bootstrapConfig,
                           UpdateDataProvider updateDataProvider,
                           Map<String, MavenRepo> repositories,
                           UpdateDownloader updateDownloader,
                           DirectoryProvider directoryProvider) {
        // Every dependency is required; a null argument fails at once with a NullPointerException
        // naming the parameter.
        this.bootstrapConfig = Objects.requireNonNull(bootstrapConfig, "bootstrapConfig");
        this.updateDataProvider = Objects.requireNonNull(updateDataProvider, "updateDataProvider");
        this.repositories = Objects.requireNonNull(repositories, "repositories");
        this.updateDownloader = Objects.requireNonNull(updateDownloader, "updateDownloader");
        this.directoryProvider = Objects.requireNonNull(directoryProvider, "directoryProvider");
    }

    /**
     * On success the JVM exits inside regularUpdate or startLauncher after the child process
     * starts; when metadata can't be fetched, the fallback updater is spawned and this process
     * exits with status 0.
     */
    public void launch() {
        final UpdateData updateData;
        try {
            updateData = updateDataProvider.provide();
            // if updateDataProvider returned, use new repos
            repositories.clear();
            // Repositories are replaced only after provide succeeded, so a failed fetch leaves the
            // earlier entries in place for the fallback path.
            repositories.putAll(updateData.getRepositories());
        } catch (IOException e) {
            LOGGER.warn("Error when fetching UpdateData", e);
            // The fallback download uses the same UpdateDownloader but the provider's fallback
            // URI; an UpdateFailedException from fallbackUpdate propagates before System.exit is
            // reached.
            fallbackUpdate(updateDownloader.fallbackDownload(updateDataProvider.fallbackUri()));
            System.exit(0);
            // System.exit does not return normally. This return lets the compiler treat updateData as
            // assigned below.
            return;
        }
        // The same result feeds both stages, so startLauncher sees exactly the items regularUpdate
        // inspected.
        AsyncDownloadSupport<WrappedDownloadItem> items = updateDownloader.download(updateData);
        regularUpdate(items);
        startLauncher(items, updateData);
    }

    /**
     * Decides whether the bootstrap must be replaced. If nothing was copied, it checks the running
     * bootstrap against the fresh one for this platform and returns when they are the same file or
     * all checksums match. Otherwise it spawns RegularUpdater from a replacer bootstrap, passing
     * source and target path pairs, and exits.
     */
    protected void regularUpdate(AsyncDownloadSupport<WrappedDownloadItem> downloadSupport) {
        checkFailed(downloadSupport);
        Path launchedBootstrapJar = Bootstrap.getLaunchedBootstrapJar();
        OperatingSystem currentPlatform = OperatingSystem.getCurrentPlatform();
        Path freshBootstrapPath = null;
        // An empty copied set means nothing is waiting to be moved into place; only then is the
        // running bootstrap compared with the fresh one already present.
        if (downloadSupport.getCopiedDownloads().isEmpty()) {
            WrappedDownloadItem freshBootstrap;
            // An exe launch compares against the WINDOWS bootstrap entry; any other launch, OSX
            // included, compares against the LINUX jar entry.
            if (currentPlatform.isRunningExe()) {
                freshBootstrap = findBootstrap(downloadSupport.getSuccessDownloads(), OperatingSystem.WINDOWS);
            } else {
                freshBootstrap = findBootstrap(downloadSupport.getSuccessDownloads(), OperatingSystem.LINUX);
            }
            if (freshBootstrap == null) {
                LOGGER.error("Can't find fresh bootstrap file");
                throw new UpdateFailedException("Can't find fresh bootstrap file");
            }
            freshBootstrapPath = freshBootstrap.getFinalTarget();
            if (Files.notExists(freshBootstrapPath)) {
                LOGGER.error("Can't find fresh bootstrap file");
                throw new UpdateFailedException("Can't find fresh bootstrap file");
            }
            if (freshBootstrapPath.toAbsolutePath().equals(launchedBootstrapJar.toAbsolutePath())) {
                // the fresh bootstrap is the one already running
                return;
            }
            // Starts true and is cleared on the first checksum mismatch, so a bootstrap entry with
            // no checksums counts as fresh and the method returns.
            boolean launchedBootstrapIsFresh = true;
            for (CheckSum checkSum : freshBootstrap.getCheckSums()) {
                try {
                    if (!checkSumEquals(launchedBootstrapJar, checkSum)) {
                        LOGGER.info("Launcher bootstrap checksum is invalid, checksum: {}", checkSum.getAlgorithm());
                        launchedBootstrapIsFresh = false;
                        break;
                    }
                } catch (IOException | NoSuchAlgorithmException e) {
                    LOGGER.error("Can't check launcher bootstrap checksum");
                    throw new UpdateFailedException("Can't check launcher bootstrap checksum");
                }
            }
            if (launchedBootstrapIsFresh) {
                return;
            }
        }
        // Reached when files are waiting to be copied or the running bootstrap is stale. The
        // command has the form: java -Dlauncher.root=... [flags] -cp replacer RegularUpdater
        // launchedJar, followed by source and target pairs.
        List<String> args = new ArrayList<>();
        args.add(currentPlatform.getJavaExecutable().toAbsolutePath().toString());
        args.add(LAUNCHER_ROOT_PROPERTY + directoryProvider.getLauncherRoot().toAbsolutePath().toString());
        Path newBootstrap, replacerBootstrap;
        // In the exe case the new WINDOWS bootstrap is the file to install, while a LINUX jar,
        // taken from its temp location or else its final one, supplies the classpath for
        // RegularUpdater.
        if (currentPlatform.isRunningExe()) {
            LOGGER.info("Running as exe...");
            args.add("-DwindowsExe=true");
            newBootstrap = findBootstrapTempPath(downloadSupport.getCopiedDownloads(), OperatingSystem.WINDOWS);
            replacerBootstrap = findBootstrapTempPath(downloadSupport.getCopiedDownloads(), OperatingSystem.LINUX);
            if (replacerBootstrap == null) {
                replacerBootstrap = findBootstrapTempPath(downloadSupport.getCopiedDownloads(), OperatingSystem.LINUX);
            }
            if (replacerBootstrap == null) {
                replacerBootstrap = findBootstrapFinalPath(downloadSupport.getSuccessDownloads(), OperatingSystem.LINUX);
            }
        } else {
            // In the jar case the new jar both runs RegularUpdater and gets installed; without
            // one, the running jar runs the updater itself.
            LOGGER.info("Running as jar...");
            newBootstrap = findBootstrapTempPath(downloadSupport.getCopiedDownloads(), OperatingSystem.LINUX);
            replacerBootstrap = newBootstrap;
            if (replacerBootstrap == null) {
                replacerBootstrap = launchedBootstrapJar;
            }
        }

        // Only the exe branch can leave this null, when no LINUX bootstrap is among the downloads
        // at all.
        if (replacerBootstrap == null) {
            LOGGER.error("Can't find replacer bootstrap! Fatal error. Download launcher manually");
            throw new UpdateFailedException("Can't find replacer bootstrap! Fatal error. Download launcher manually");
        }
        // Forwards the copy-listener property to the child only when it is set in this JVM.
        String copyListener = System.getProperty(FileCopyListener.PROPERTY);
        if (copyListener != null) {
            args.add("-D" + FileCopyListener.PROPERTY + "=" + copyListener);
        }
        args.add("-cp");
        args.add(replacerBootstrap.toAbsolutePath().toString());
        args.add(RegularUpdater.class.getName());
        // The first argument after the class name is the running bootstrap jar; all later
        // arguments are source and target path pairs.
        args.add(launchedBootstrapJar.toAbsolutePath().toString());

        if (newBootstrap != null) {
            LOGGER.info("Found new bootstrap, source {}, target {}", newBootstrap.toAbsolutePath().toString(), launchedBootstrapJar.toAbsolutePath().toString());
            args.add(newBootstrap.toAbsolutePath().toString());
            args.add(launchedBootstrapJar.toAbsolutePath().toString());
        } else {
            LOGGER.warn("New bootstrap not found, can't replace launched bootstrap with new one.");
        }

        // running bootstrap differs from the fresh one, but no new bootstrap was copied
        if (newBootstrap == null && freshBootstrapPath != null) {
            // Reachable only through the empty-copied branch, where freshBootstrapPath was set and
            // a checksum mismatch was found.
            LOGGER.info("Running bootstrap is outdated, replacing, source {}, target {}", freshBootstrapPath.toAbsolutePath().toString(), launchedBootstrapJar.toAbsolutePath().toString());
            args.add(freshBootstrapPath.toAbsolutePath().toString());
            args.add(launchedBootstrapJar.toAbsolutePath().toString());
        }

        // Each copied download adds its temporary download target as the source and its final
        // target as the destination.
        for (DownloadResponse<WrappedDownloadItem> copiedDownload : downloadSupport.getCopiedDownloads()) {
            WrappedDownloadItem item = copiedDownload.getItem();
            args.add(item.getDownloadTarget().toAbsolutePath().toString());
            args.add(item.getFinalTarget().toAbsolutePath().toString());
        }
        try {
            LOGGER.trace("Starting regular updater. Command line: {}", args);
            // The child starts in the launcher root with the inherited environment (null envp) and
            // is not waited on; this JVM exits straight after.
            Runtime.getRuntime().exec(args.toArray(new String[0]), null, directoryProvider.getLauncherRoot().toFile());
        } catch (IOException e) {
            LOGGER.error("Failed to start regular updater", e);
            throw new UpdateFailedException("Failed to start regular updater", e);
        }
        System.exit(0);
    }

    /**
     * Needs exactly one copied download, the replacement jar, which runs from its download
     * location as FallbackUpdater with its download and final targets as arguments. Unlike the
     * other stages it does not exit; launch does that.
     */
    protected void fallbackUpdate(AsyncDownloadSupport<WrappedDownloadItem> downloadSupport) {
        checkFailed(downloadSupport);
        // Checked in order: no successes, then no copied entries, then more than one; each case
        // aborts with its own message.
        if (downloadSupport.getSuccessDownloads().isEmpty()) {
            throw new UpdateFailedException("No success downloads from fallback url");
        } else if (downloadSupport.getCopiedDownloads().isEmpty()) {
            throw new UpdateFailedException("No copied downloads from fallback url");
        } else if (downloadSupport.getCopiedDownloads().size() != 1) {
            throw new UpdateFailedException("More than 1 copied download from fallback url. " +
                                                    "Fallback updater can handle only one jar");
        }
        DownloadResponse<WrappedDownloadItem> copiedDownload = downloadSupport.getCopiedDownloads().iterator().next();
        WrappedDownloadItem downloaded = copiedDownload.getItem();

        Path downloadTarget = downloaded.getDownloadTarget();
        Path finalTarget = downloaded.getFinalTarget();
        List<String> args = new ArrayList<>();
        args.add(OperatingSystem.getCurrentPlatform().getJavaExecutable().toAbsolutePath().toString());
        args.add(LAUNCHER_ROOT_PROPERTY + directoryProvider.getLauncherRoot().toAbsolutePath().toString());
        args.add("-cp");
        args.add(downloadTarget.toAbsolutePath().toString());
        args.add(FallbackUpdater.class.getName());
        args.add(downloadTarget.toAbsolutePath().toString());
        args.add(finalTarget.toAbsolutePath().toString());
        try {
            LOGGER.trace("Starting fallback updater. Command line: {}", args);
            Runtime.getRuntime().exec(args.toArray(new String[0]), null, directoryProvider.getLauncherRoot().toFile());
        } catch (IOException e) {
            LOGGER.error("Failed to start fallback updater", e);
            throw new UpdateFailedException("Failed to start fallback updater", e);
        }
    }

    /**
     * Gathers the main module and classpath libraries from successful downloads, builds the
     * launcher's JVM command with settings passed as system properties, starts it and exits.
     */
    protected void startLauncher(AsyncDownloadSupport<WrappedDownloadItem> downloadSupport, UpdateData updateData) {
        checkFailed(downloadSupport);
        String mainClass = null;
        // LinkedHashSet drops duplicate paths and keeps the iteration order of
        // getSuccessDownloads, so that order becomes the classpath order.
        Set<String> classpathFiles = new LinkedHashSet<>();
        Set<String> gameClasspath = new LinkedHashSet<>();
        for (DownloadResponse<WrappedDownloadItem> download : downloadSupport.getSuccessDownloads()) {
            UpdateEntry entry = download.getItem().getEntry();
            switch (entry.getEntryData().getEntryType()) {
                // Only a MAIN module supplies the main class and joins the launcher classpath; if
                // several exist, all are added but mainClass comes from the last one iterated.
                case MODULE:
                    ModuleEntry.ModuleType moduleType = ((ModuleEntry) entry.getEntryData()).getModuleType();
                    if (moduleType == ModuleEntry.ModuleType.MAIN) {
                        mainClass = ((MainModule) entry.getEntryData()).getMainClass();
                        classpathFiles.add(download.getItem().getFinalTarget().toAbsolutePath().toString());
                    }
                    break;
                // A library can go on the launcher classpath, the game classpath, both or neither,
                // depending on its classpath tags.
                case LIBRARY:
                    Set<String> classpath = ((LibraryEntry) entry.getEntryData()).getClasspath();
                    if (classpath.contains(Constants.LAUNCHER_CLASSPATH)) {
                        classpathFiles.add(download.getItem().getFinalTarget().toAbsolutePath().toString());
                    }
                    if (classpath.contains(Constants.GAME_CLASSPATH)) {
                        gameClasspath.add(download.getItem().getFinalTarget().toAbsolutePath().toString());
                    }
                    break;
                // Other entry types, such as bootstrap entries, play no part in the launch
                // command.
                default:
            }
        }
        if (mainClass == null) {
            LOGGER.error("Main class not found");
            throw new LaunchFailedException("Main class not found");
        }
        OperatingSystem operatingSystem = OperatingSystem.getCurrentPlatform();
        List<String> args = new ArrayList<>();
        args.add(operatingSystem.getJavaExecutable().toAbsolutePath().toString());
        args.add(LAUNCHER_ROOT_PROPERTY + directoryProvider.getLauncherRoot().toAbsolutePath().toString());
        // Fixed small heap for the launcher JVM: 8 MB initial, 64 MB maximum.
        args.add("-Xmx64M");
        args.add("-Xms8M");

        Settings settings = updateData.getSettings();
        // The cast requires MojangAuthSettings; any other auth settings type fails here with
        // ClassCastException.
        MojangAuthSettings authSettings = (MojangAuthSettings) settings.getAuthSettings();

        args.add("-DlauncherMetaUri=" + settings.getLauncherMetaUri().toString());
        args.add("-DassetsUri=" + settings.getAssetsUri().toString());
        args.add("-DdefaultRepoUri=" + settings.getDefaultMavenRepo().toString());
        args.add("-DreportServiceUrl=" + settings.getReportServiceUrl().toString());
        args.add("-DvoteServiceUrl=" + settings.getVoteServiceUrl().toString());
        args.add("-DapiUrl=" + authSettings.getApiUrl().toString());
        args.add("-DauthUrl=" + authSettings.getAuthUrl().toString());
        args.add("-DsessionUrl=" + authSettings.getSessionUrl().toString());
        args.add("-DlegacySessionUrl=" + authSettings.getLegacySessionUrl().toString());
        // Domains are joined with a comma and a space, so a.com and b.com become "a.com, b.com".
        args.add("-DwhitelistedDomains=" + String.join(", ", authSettings.getWhitelistedDomains()));
        args.add("-DlauncherId=" + bootstrapConfig.getUpdaterConfig().getLauncherId());
        args.add(LAUNCHER_ROOT_PROPERTY + directoryProvider.getLauncherRoot().toAbsolutePath().toString());

        // Game classpath entries are joined with File.pathSeparator, so two jars on Linux give
        // /x/a.jar:/x/b.jar; an empty set gives an empty value.
        args.add("-DgameClassPathAddons=" + String.join(File.pathSeparator, gameClasspath));
        args.add("-DclientToken=" + bootstrapConfig.getClientToken().toString());

        // These two flags make the launcher JVM prefer IPv4 networking.
        args.add("-Djava.net.preferIPv4Stack=true");
        args.add("-Djava.net.preferIPv6Addresses=false");

        args.add("-cp");
        // The launcher classpath is joined with the path.separator system property of this JVM.
        args.add(String.join(operatingSystem.getPathSeparator(), classpathFiles));
        args.add(mainClass);

        try {
            LOGGER.trace("Starting launcher. Command line: {}", args);
            Runtime.getRuntime().exec(args.toArray(new String[0]), null,
                                      directoryProvider.getLauncherRoot().toAbsolutePath().toFile());
        } catch (IOException e) {
            LOGGER.error("Failed to start launcher", e);
            throw new LaunchFailedException("Failed to start launcher", e);
        }
        System.exit(0);
    }

    /**
     * Throws UpdateFailedException when any download failed, logging each failure. The first
     * non-null exception becomes the cause and later ones are added as suppressed. Leading
     * failures without an exception are skipped for the cause, and if none carries one, the cause
     * is null.
     */
    private static void checkFailed(AsyncDownloadSupport<WrappedDownloadItem> downloadSupport) {
        if (!downloadSupport.getFailedDownloads().isEmpty()) {
            Exception e = null;
            for (DownloadResponse<WrappedDownloadItem> failedDownload : downloadSupport.getFailedDownloads()) {
                Exception exception = failedDownload.getException().orElse(null);
                if (e == null) {
                    e = exception;
                } else if (exception != null) {
                    e.addSuppressed(exception);
                }
                LOGGER.error("Failed to download: {}", failedDownload.getItem().getDownloadTarget(), exception);
            }
            // Three failures, for example, give the message "3 failed download(s)".
            throw new UpdateFailedException(String.format("%d failed download(s)", downloadSupport.getFailedDownloads().size()), e);
        }
    }

    /**
     * Returns the temporary download target of the matching bootstrap, or null when the set has
     * none for that OS.
     */
    private static Path findBootstrapTempPath(Set<DownloadResponse<WrappedDownloadItem>> items, OperatingSystem operatingSystem) {
        WrappedDownloadItem bootstrap = findBootstrap(items, operatingSystem);
        if (bootstrap == null) {
            return null;
        } else {
            return bootstrap.getDownloadTarget();
        }
    }

    /**
     * Returns the final installed location of the matching bootstrap, or null when there is none.
     */
    private static Path findBootstrapFinalPath(Set<DownloadResponse<WrappedDownloadItem>> items, OperatingSystem operatingSystem) {
        WrappedDownloadItem bootstrap = findBootstrap(items, operatingSystem);
        if (bootstrap == null) {
            return null;
        } else {
            return bootstrap.getFinalTarget();
        }
    }

    /**
     * Linear scan that returns the first BOOTSTRAP entry for the given OS; with duplicates, the
     * winner depends on the set's iteration order.
     */
    private static WrappedDownloadItem findBootstrap(Set<DownloadResponse<WrappedDownloadItem>> items, OperatingSystem operatingSystem) {
        WrappedDownloadItem newBootstrap = null;
        for (DownloadResponse<WrappedDownloadItem> download : items) {
            EntryData entryData = download.getItem().getEntry().getEntryData();
            if (entryData.getEntryType() != EntryData.EntryType.BOOTSTRAP) {
                continue;
            }

            if (((BootstrapEntry) entryData).getOperatingSystem() == operatingSystem) {
                newBootstrap = download.getItem();
                break;
            }
        }
        return newBootstrap;
    }

    /**
     * Streams the file in 8 KB chunks through a digest made by the checksum and compares the final
     * hash with the expected one, so memory use does not grow with file size.
     */
    private static boolean checkSumEquals(Path target, CheckSum checkSum) throws IOException, NoSuchAlgorithmException {
        try (InputStream inputStream = Files.newInputStream(target)) {
            MessageDigest digest = checkSum.newMessageDigest();
            byte[] buf = new byte[BUFFER_SIZE];
            int read;
            while ((read = inputStream.read(buf)) != -1) {
                digest.update(buf, 0, read);
            }
            return checkSum.checkSumEquals(digest.digest());
        }
    }
}
