package obvatia.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * User texts from the resource bundle src/main/resources/&lt;name&gt;.properties (per locale where a
 * translation exists). A missing bundle or key is logged and the key itself is shown.
 */
public class ABSResourceBundle {

    private static final Logger logger = LogManager.getLogger();

    private final String name;
    private final ResourceBundle bundle;

    private ABSResourceBundle(String name, ResourceBundle bundle) {
        this.name = name;
        this.bundle = bundle;
    }

    /**
     * The bundle for the default locale.
     */
    public static ABSResourceBundle getBundle(String name) {
        return getBundle(name, Locale.getDefault());
    }

    public static ABSResourceBundle getBundle(String name, Locale locale) {
        ResourceBundle bundle = null;
        try {
            // A null locale means the default locale. Lookup falls back through the locale chain
            // to the base file.
            bundle = ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale);
        } catch (MissingResourceException e) {
            logger.warn("Resource bundle {} not found", name);
        }
        // A missing bundle still yields an object, whose getString then returns every key as
        // given.
        return new ABSResourceBundle(name, bundle);
    }

    public String getString(String key) {
        // containsKey also searches parent bundles, so a key found only in the base file is used.
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        logger.warn("Key {} not found in resource bundle {}", key, name);
        return key;
    }
}
