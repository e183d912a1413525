/*
 * Unchecked exception that carries only a message text.
 */
package dk.pelnevik.truestarter.bootstrap;

public class NotUniqueException extends RuntimeException {
    public NotUniqueException(String message) {
        super(message);
    }
}
