/*
 * Serializes requests to, and deserializes responses from, byte streams for a given endpoint.
 * readError returns, rather than throws, the exception it builds from an error body, so the caller
 * must throw it.
 */
package dk.pelnevik.transport;

import dk.pelnevik.transport.exception.TransportException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

public interface TransportConverter {
    <REQ, RES, RET> Optional<RET> read(Endpoint<REQ, RES> target, Class<RET> clz, InputStream in) throws TransportException;

    <REQ, RES> void write(Endpoint<REQ, RES> target, Class<REQ> inputClass, REQ toSerialize, OutputStream out) throws TransportException;

    <REQ, RES, RET> TransportException readError(Endpoint<REQ, RES> target, Class<RET> errorClass, InputStream error) throws TransportException;
}
