/*
 * Callback that builds a request-specific URL from a base target URL.
 */
package dk.pelnevik.transport.http.url;

import java.net.URL;

@FunctionalInterface
public interface URLModificator<REQ> {
    URL modify(URL target, REQ request);
}
