/*
 * Argument exception that records the endpoint it concerns. Each of the four constructors requires
 * a non-null endpoint and throws NullPointerException otherwise, matching the standard
 * IllegalArgumentException forms for message and cause.
 */
package dk.pelnevik.transport.exception;

import dk.pelnevik.transport.Endpoint;

import java.util.Objects;

public class UnknownEndpointException extends IllegalArgumentException {
    private final Endpoint<?, ?> target;

    public UnknownEndpointException(Endpoint<?, ?> target) {
        this.target = Objects.requireNonNull(target, "target");
    }

    public UnknownEndpointException(String message, Endpoint<?, ?> target) {
        super(message);
        this.target = Objects.requireNonNull(target, "target");
    }

    public UnknownEndpointException(String message, Throwable cause, Endpoint<?, ?> target) {
        super(message, cause);
        this.target = Objects.requireNonNull(target, "target");
    }

    public UnknownEndpointException(Throwable cause, Endpoint<?, ?> target) {
        super(cause);
        this.target = Objects.requireNonNull(target, "target");
    }
}
