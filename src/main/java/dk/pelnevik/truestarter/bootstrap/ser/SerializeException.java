/*
 * Unchecked wrapper that lets a serializer pass a checked failure through the Serializer methods.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

public class SerializeException extends RuntimeException {
    public SerializeException(Throwable cause) {
        super(cause);
    }
}
