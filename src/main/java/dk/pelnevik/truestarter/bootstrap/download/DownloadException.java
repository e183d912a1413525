/*
 * Wraps the cause of a download failure in an unchecked exception.
 */
package dk.pelnevik.truestarter.bootstrap.download;

public class DownloadException extends RuntimeException {
    public DownloadException(Throwable cause) {
        super(cause);
    }
}
