/*
 * Maps a generic endpoint to a URL endpoint of the same types.
 */
package dk.pelnevik.transport.http.url;

import dk.pelnevik.transport.Endpoint;

@FunctionalInterface
public interface TargetExtractor {
    <REQ, RES> URLEndpoint<REQ, RES> extract(Endpoint<REQ, RES> endpoint);
}
