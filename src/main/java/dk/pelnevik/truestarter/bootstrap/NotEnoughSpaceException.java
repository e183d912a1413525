/*
 * An IOException for a write that needs more space than is free; it keeps both amounts and shows
 * them in the message, for example "Space required: 100, space available: 40".
 */
package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;

public class NotEnoughSpaceException extends IOException {
    private final long required;
    private final long available;

    public NotEnoughSpaceException(long required, long available) {
        super("Space required: " + required + ", space available: " + available);
        this.required = required;
        this.available = available;
    }
}
