/*
 * Prepares logging at startup: fixes the product and launcher.root system properties, then
 * attaches an in-memory appender to the root logger so formatted log lines can be read back later.
 * setup must run first; until then getAccumulatedLogs returns one placeholder line. Events marked
 * CONFIDENTIAL are kept out of the buffer by the appender's filter.
 */
package dk.pelnevik.truestarter.bootstrap;

import dk.pelnevik.truestarter.bootstrap.crash.InMemoryAppender;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.filter.MarkerFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class LoggerSettings {
    private static InMemoryAppender inMemoryAppender;
    private static String product;

    public static void setup(String product) {
        // A product property that is already set wins over the argument, and the field then
        // mirrors that property.
        if (System.getProperty("product") == null) {
            System.setProperty("product", product);
            LoggerSettings.product = product;
        } else {
            LoggerSettings.product = System.getProperty("product", "bootstrap_unknown");
        }
        // launcher.root is filled in only when absent, from the launcher id in the static
        // settings, so later readers of this property get the computed path.
        if (System.getProperty("launcher.root") == null) {
            StaticSettingsContainer settings = StaticSettingsContainer.getSettings();
            String launcherId = settings.getLauncherId();
            Path launcherRoot = BootstrapBuilder.getLauncherRoot(launcherId);
            System.setProperty("launcher.root", launcherRoot.toAbsolutePath().toString());
        }
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = context.getConfiguration();
        // Events carrying the CONFIDENTIAL marker are denied; all others pass as NEUTRAL to any
        // later filters.
        MarkerFilter markerFilter = MarkerFilter.createFilter("CONFIDENTIAL",
                                                              Filter.Result.DENY, Filter.Result.NEUTRAL);
        // Lines look like "[14:03:05] [main] [INFO ] d.p.t.b.LauncherStarter - message";
        // %logger{1.} shortens each package part to one letter.
        PatternLayout patternLayout = PatternLayout.newBuilder()
                .withConfiguration(configuration)
                .withPattern("[%d{HH:mm:ss}] [%t] [%-5level] %logger{1.} - %msg%n")
                .build();
        inMemoryAppender = InMemoryAppender.createAppender("memory", markerFilter, patternLayout, false, null);
        // Added at Level.ALL, so every event reaching the root logger is buffered subject to the
        // marker filter; the appender is also started and registered with the configuration.
        configuration.getRootLogger().addAppender(inMemoryAppender, Level.ALL, null);
        inMemoryAppender.start();
        configuration.addAppender(inMemoryAppender);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static List<String> getAccumulatedLogs() {
        if (inMemoryAppender == null) {
            return Collections.singletonList("No InMemoryAppender created!");
        }
        return inMemoryAppender.getLines();
    }

    public static String getProduct() {
        return product;
    }
}
