/*
 * Builds a transport bound to one endpoint, failing with a transport exception.
 */
package dk.pelnevik.transport;

import dk.pelnevik.transport.exception.TransportException;

public interface TransportFactory {
    <REQ, RES> Transport<REQ, RES> createTransport(Endpoint<REQ, RES> target) throws TransportException;
}
