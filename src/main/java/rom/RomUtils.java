/*
 * Picks a RomType by probing system properties that only particular builds set. The properties are
 * checked in a fixed order and the first non-empty one wins. If none is set, it falls back to
 * matching the lowercased manufacturer name against a table.
 */
package rom;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells the phone maker's system build from its system properties, else from Build.MANUFACTURER.
 */
public final class RomUtils {

    public static RomType getRomType() {
        // getProp returns null on any failure, and TextUtils.isEmpty treats null like an empty
        // value, so a failed lookup just moves on to the next check.
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) return RomType.MIUI;
        if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) return RomType.EMUI;
        if (!TextUtils.isEmpty(getProp("ro.vivo.os.version"))) return RomType.FuntouchOS;
        if (!TextUtils.isEmpty(getProp("ro.build.version.opporom"))) return RomType.ColorOS;
        if (!TextUtils.isEmpty(getProp("ro.flyme.published"))) return RomType.Flyme;

        // Locale.ROOT keeps the lowercasing independent of the device language. A null
        // manufacturer becomes an empty string, which matches no case and gives Other.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (maker) {
            case "xiaomi":
            case "redmi":
                return RomType.MIUI;
            case "huawei":
            case "honor":
                return RomType.EMUI;
            case "vivo":
                return RomType.FuntouchOS;
            case "oppo":
            case "realme":
            case "oneplus":
                return RomType.ColorOS;
            case "meizu":
                return RomType.Flyme;
            case "samsung":
                return RomType.OneUI;
            default:
                return RomType.Other;
        }
    }

    /** android.os.SystemProperties is hidden from apps, so it is reached by reflection. */
    private static String getProp(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
