/*
 * Logs one plain and one CONFIDENTIAL-marked event after Fixtures.setupLogging, then checks that
 * the in-memory buffer holds only the plain one and that the log file holds it too.
 */
package dk.pelnevik.truestarter.bootstrap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MarkerFactory;

class LoggerSettingsTest {
    @Test
    void logsToMemoryAndFileButKeepsConfidentialEventsOutOfMemory() throws Exception {
        Fixtures.setupLogging();
        LoggerFactory.getLogger(LoggerSettingsTest.class).info("plain line 42");
        LoggerFactory.getLogger(LoggerSettingsTest.class).info(MarkerFactory.getMarker("CONFIDENTIAL"), "secret line 43");

        String memory = String.join("", LoggerSettings.getAccumulatedLogs());
        assertTrue(memory.contains("plain line 42"));
        assertFalse(memory.contains("secret line 43"));

        // The file is logs/<product>.log under the launcher.root system property, which must be
        // set for this test.
        Path file = Paths.get(System.getProperty("launcher.root"), "logs", LoggerSettings.getProduct() + ".log");
        assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains("plain line 42"));
    }
}
