package dk.pelnevik.truestarter.bootstrap;

/**
 * Unchecked, thrown when the launcher can't be started.
 */
public class LaunchFailedException extends RuntimeException {
    public LaunchFailedException(String message) {
        super(message);
    }

    public LaunchFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
