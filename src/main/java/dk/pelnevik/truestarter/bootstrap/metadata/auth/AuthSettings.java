/*
 * Common type for authentication settings, each of which exposes a string id.
 */
package dk.pelnevik.truestarter.bootstrap.metadata.auth;

public interface AuthSettings {
    String getId();
}
