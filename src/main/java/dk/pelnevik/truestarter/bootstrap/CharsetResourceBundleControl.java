package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads ".properties" bundles in the given charset instead of ISO-8859-1.
 */
public class CharsetResourceBundleControl extends ResourceBundle.Control {
    private final Charset charset;

    public CharsetResourceBundleControl(Charset charset) {
        this.charset = Objects.requireNonNull(charset, "charset");
    }

    /**
     * Returns null when the bundle file is absent, so the lookup goes on to the parent locale.
     */
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IOException {
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream stream = loader.getResourceAsStream(resourceName);
        if (stream == null) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(stream, charset)) {
            return new PropertyResourceBundle(reader);
        }
    }
}
