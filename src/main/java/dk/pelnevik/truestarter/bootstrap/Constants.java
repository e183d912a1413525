/*
 * Shared string names for an authentication type and two classpath groups.
 */
package dk.pelnevik.truestarter.bootstrap;

public class Constants {
    public static final String AUTH_MOJANG = "MOJANG";
    public static final String LAUNCHER_CLASSPATH = "launcher";
    public static final String GAME_CLASSPATH = "game";
}
