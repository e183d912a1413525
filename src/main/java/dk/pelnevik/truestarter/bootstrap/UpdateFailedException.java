package dk.pelnevik.truestarter.bootstrap;

/**
 * Unchecked, thrown when downloaded files can't be put in place.
 */
public class UpdateFailedException extends RuntimeException {
    public UpdateFailedException(String message) {
        super(message);
    }

    public UpdateFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
