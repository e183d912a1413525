/*
 * Builds the startup components from a BootstrapConfig and starts the launcher. The constructor
 * first builds a string substitutor from the branch and launcher id. It then creates the
 * collaborators in dependency order: directory layout, request provider, update downloader and
 * finally the launcher starter. The substitutor and the repository map are each shared by two of
 * them, and start hands control to the launcher starter. Static helpers locate the jar this class
 * was loaded from.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.truestarter.bootstrap.download.ListenerFactory;
import dk.pelnevik.truestarter.bootstrap.download.RequestProvider;
import dk.pelnevik.truestarter.bootstrap.download.UpdateDownloader;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenRepo;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bootstrap {
    private static final Logger LOGGER = LoggerFactory.getLogger(Bootstrap.class);

    private final StringSubstitutor substitutor;
    private final ExecutorService executorService;
    /**
     * This class never adds entries; the map starts empty, and the same instance goes to both the
     * request provider and the launcher starter.
     */
    private final Map<String, MavenRepo> repositories;

    private final DirectoryProvider directoryProvider;
    private final RequestProvider requestProvider;
    private final UpdateDownloader updateDownloader;
    private final UpdateDataProvider updateDataProvider;
    private final LauncherStarter launcherStarter;

    static {
        LOGGER.info("Platform = \"{}\"", OperatingSystem.getCurrentPlatform());
        LOGGER.info("Platform version = \"{}\"", OperatingSystem.getCurrentPlatform().getVersion());
        LOGGER.info("os.name = \"{}\"", System.getProperty("os.name"));
        LOGGER.info("os.arch = \"{}\"", OperatingSystem.getCurrentPlatform().getArch());
        LOGGER.info("Java executable = \"{}\"", OperatingSystem.getCurrentPlatform().getJavaExecutable());
        LOGGER.info("java.home = \"{}\"", OperatingSystem.getCurrentPlatform().getJavaHome());
        LOGGER.info("java.version = \"{}\"", OperatingSystem.getCurrentPlatform().getJavaVersion());
        LOGGER.info("Running exe = \"{}\"", OperatingSystem.getCurrentPlatform().isRunningExe());
    }

    public Bootstrap(BootstrapConfig bootstrapConfig, ListenerFactory listenerFactory, ExecutorService executorService) {
        Objects.requireNonNull(bootstrapConfig, "bootstrapConfig");
        Objects.requireNonNull(listenerFactory, "listenerFactory");
        this.executorService = Objects.requireNonNull(executorService, "executorService");

        // Must exist before the update data provider and the request provider, which both receive
        // it.
        this.substitutor = new StringSubstitutor(buildSubstitutorData(bootstrapConfig));

        this.updateDataProvider = new UpdateDataProvider(bootstrapConfig, substitutor);

        this.repositories = new HashMap<>();
        this.directoryProvider = new DirectoryProvider(bootstrapConfig.getLauncherRoot());
        this.requestProvider = new RequestProvider(directoryProvider, substitutor, bootstrapConfig.getProxy(), repositories);
        this.updateDownloader = new UpdateDownloader(OperatingSystem.getCurrentPlatform(), executorService, requestProvider, listenerFactory);
        // Created last because it needs the update data provider, repositories, downloader and
        // directory provider already built.
        this.launcherStarter = new LauncherStarter(bootstrapConfig, updateDataProvider, repositories, updateDownloader, directoryProvider);
    }

    public void start() {
        this.launcherStarter.launch();
    }

    /**
     * Maps the branch and launcherId keys to their configured values, so the substitutor resolves
     * placeholders such as ${branch}; with branch stable, ${branch} becomes stable.
     */
    private static Map<String, String> buildSubstitutorData(BootstrapConfig bootstrapConfig) {
        Map<String, String> replacing = new HashMap<>();
        replacing.put(BootstrapBuilder.BRANCH_CFG, bootstrapConfig.getUpdaterConfig().getBranch());
        replacing.put(BootstrapBuilder.LAUNCHER_ID_CFG, bootstrapConfig.getUpdaterConfig().getLauncherId());
        return replacing;
    }

    /**
     * Paths.get on a URI accepts only a scheme backed by an installed file system provider, so a
     * location under any other scheme fails here.
     */
    public static Path getLaunchedBootstrapJar() {
        return Paths.get(getLauncherBootstrapJarURI());
    }

    /**
     * Resolves where the code that loaded this class came from, and throws a runtime exception if
     * the code source or its location is missing or the URL is not a valid URI.
     */
    public static URI getLauncherBootstrapJarURI() {
        CodeSource codeSource = Bootstrap.class.getProtectionDomain().getCodeSource();
        if (codeSource == null) {
            throw new RuntimeException("CodeSource is null! Can't get started bootstrap jar path! Start bootstrap like this: java -jar bootstrap.jar");
        }

        URL jarLocation = codeSource.getLocation();
        if (jarLocation == null) {
            throw new RuntimeException("JAR Location is null! Can't get started bootstrap jar path! Start bootstrap like this: java -jar bootstrap.jar");
        }

        try {
            return jarLocation.toURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException("Can't get URI from URL!", e);
        }
    }
}
