package dk.pelnevik.transport.exception;

/**
 * Checked failure of a transport: opening, writing, reading or an error answer.
 */
public class TransportException extends Exception {
    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
