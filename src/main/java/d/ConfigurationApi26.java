/*
 * Writes the given color mode directly into the Configuration's colorMode field.
 */
package d;

import android.content.res.Configuration;

public final class ConfigurationApi26 {
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
