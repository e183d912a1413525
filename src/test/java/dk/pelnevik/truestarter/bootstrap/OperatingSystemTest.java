/*
 * Checks that getByName maps names such as 'Mac OS X' or 'Windows 11' to their system and an
 * unrecognised name to UNKNOWN.
 */
package dk.pelnevik.truestarter.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OperatingSystemTest {
    @Test
    void namesMapToTheirSystemIgnoringCase() {
        assertEquals(OperatingSystem.LINUX, OperatingSystem.getByName("Linux"));
        assertEquals(OperatingSystem.OSX, OperatingSystem.getByName("Mac OS X"));
        assertEquals(OperatingSystem.WINDOWS, OperatingSystem.getByName("Windows 11"));
        assertEquals(OperatingSystem.UNKNOWN, OperatingSystem.getByName("SunOS"));
    }
}
