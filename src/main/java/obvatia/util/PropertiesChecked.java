package obvatia.util;

import java.util.Properties;

/**
 * Settings read from a properties source (the application properties, or parameters handed to a
 * process), with defaults for absent keys through getProperty(key, default).
 */
public class PropertiesChecked extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * A copy of the given properties; empty when null.
     */
    public PropertiesChecked(Properties properties) {
        super();
        if (properties != null) {
            // putAll copies only the entries the source holds itself; the defaults of the source
            // Properties are not taken over.
            putAll(properties);
        }
    }

    /**
     * Stores the flag as "true" or "false" (read with Boolean.parseBoolean(getProperty(key))).
     */
    public void setBooleanProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }
}
