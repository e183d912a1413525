/*
 * I/O exception that wraps the first download failure; later failures are attached as suppressed.
 */
package dk.pelnevik.pdl;

import java.io.IOException;

public class RetryException extends IOException {
    public RetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
