/*
 * Sends a request, returning either a parsed optional response or the raw body stream.
 */
package dk.pelnevik.transport;

import dk.pelnevik.transport.exception.TransportException;

import java.io.InputStream;
import java.util.Optional;

public interface Transport<REQ, RES> {
    Optional<RES> transmit(REQ request) throws TransportException;
    InputStream getInputStream(REQ request) throws TransportException;
}
