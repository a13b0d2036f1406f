/*
 * Returns the fixed channel name "default".
 */
package app.util;

public class ChannelUtils {
    public static String getDefaultName() {
        return "default";
    }
}
