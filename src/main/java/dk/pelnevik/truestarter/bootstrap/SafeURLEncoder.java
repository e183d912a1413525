/*
 * Thin wrappers over URLEncoder and URLDecoder that take a Charset and turn the checked
 * UnsupportedEncodingException into a RuntimeException, since a Charset instance already names a
 * charset the runtime supports.
 */
package dk.pelnevik.truestarter.bootstrap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class SafeURLEncoder {
    public static String encode(String source, Charset charset) {
        try {
            return URLEncoder.encode(source, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Should never happen", e);
        }
    }

    public static String decode(String source, Charset charset) {
        try {
            return URLDecoder.decode(source, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Should never happen", e);
        }
    }
}
