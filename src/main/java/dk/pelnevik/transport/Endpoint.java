/*
 * Type-only marker that ties a request type to its response type.
 */
package dk.pelnevik.transport;

public interface Endpoint<REQ, RES> {
}
