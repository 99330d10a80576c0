package renbevex.tools.common;

import java.util.ResourceBundle;

/**
 * The tool's strings, from the bundle that setResourceLocation names.
 */
public class KmuResourceBundle {
    private static ResourceBundle bundle = null;

    public static void setResourceLocation(String baseName) {
        bundle = ResourceBundle.getBundle(baseName);
    }

    public static String getString(String key) {
        return bundle.getString(key);
    }
}
