/*
 * Reads and writes app settings by key. MMKV receives every write, and the hello_chats
 * SharedPreferences file serves as a read fallback for keys MMKV lacks. Objects such as the chosen
 * App are saved as JSON, and the getMy accessors fall back to the default_app of MainApp's loaded
 * config when nothing is stored.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.App;
import com.dalrifen.hellochat.bean.VoiceConfig;

public class SharedPrefs {

    public static SharedPreferences getPrefs() {
        return MainApp.getInstance().getSharedPreferences("hello_chats", Context.MODE_PRIVATE);
    }

    /**
     * When MMKV holds the key, the value comes from MMKV; otherwise it comes from the
     * hello_chats preferences file with the default. Writes in this class go only through MMKV.
     */
    public static String getString(String key, String defaultValue) {
        if (MMKV.defaultMMKV().containsKey(key)) {
            return MMKV.defaultMMKV().decodeString(key);
        } else {
            return getPrefs().getString(key, defaultValue);
        }
    }

    public static int getInt(String key, int defaultValue) {
        // Uses the same lookup order as getString, for ints.
        if (MMKV.defaultMMKV().containsKey(key)) {
            return MMKV.defaultMMKV().decodeInt(key);
        } else {
            return getPrefs().getInt(key, defaultValue);
        }
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);

    }

    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);

    }

    public static String getUser() {
        return getString("user", null);
    }

    public static void setUser(String user) {
        putString("user", user);
    }

    /**
     * With defaultOnly, nothing is written when MMKV or the preferences file has a voice key.
     */
    public static void setVoice(String voice, boolean defaultOnly) {
        SharedPreferences prefs = getPrefs();
        if (defaultOnly && (prefs.contains("voice") || MMKV.defaultMMKV().containsKey("voice"))) {
            return;
        }
        putString("voice", voice);
    }

    /**
     * Objects are stored as Gson's JSON string and read back for the given class.
     */
    public static void putObject(String key, Object obj) {
        MMKV.defaultMMKV().encode(key, new com.google.gson.Gson().toJson(obj));
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        // A key in neither store yields "" from the fallback and so returns null here, as does a
        // stored empty string.
        String str = getString(key, "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return new com.google.gson.Gson().fromJson(str, clazz);
    }

    public static void setMyApp(App app) {
        putObject("my_app", app);
    }

    public static VoiceConfig getMyVoiceConfig() {
        App app = getObject("my_app", App.class);
        if (app == null) {
            // With no stored app, the voice config comes from the config's default_app, or is null
            // when no config is loaded.
            VoiceConfig v = MainApp.getInstance().getConfig() != null ? MainApp.getInstance().getConfig().default_app.voice_config : null;
            return v;
        }
        if (app.getVoice_config() == null) {
            // A stored app without a voice config gets one built from its voice name, with the
            // other five fields empty.
            return new VoiceConfig(app.getVoice_name(), "", "", "", "", "");
        }
        return app.getVoice_config();
    }

    public static String getMyDesc() {
        App app = getObject("my_app", App.class);
        if (app == null) {
            // Falls back to the default app's description, or "" when no config is loaded;
            // getMyAppId and getMyAppName follow the same pattern.
            return MainApp.getInstance().getConfig() != null ? MainApp.getInstance().getConfig().default_app.desc : "";
        }
        return app.getDesc();
    }

    public static String getMyAppId() {
        App app = getObject("my_app", App.class);
        if (app == null) {
            return MainApp.getInstance().getConfig() != null ? MainApp.getInstance().getConfig().default_app.app_id : "";
        }
        return app.getApp_id();
    }

    public static String getMyAppName() {
        App app = getObject("my_app", App.class);
        if (app == null) {
            return MainApp.getInstance().getConfig() != null ? MainApp.getInstance().getConfig().default_app.name : "";
        }
        return app.getName();
    }

    public static int getBgActive() {
        // Defaults to 1 when neither store has the key.
        return getInt("bg_active", 1);
    }

    public static void setBgActive(int bg_active) {
        putInt("bg_active", bg_active);
    }

    public static App getEditApp() {
        // The app being edited is kept under its own key, separate from my_app.
        return getObject("app_for_edit", App.class);
    }

    public static void setEditApp(App app) {
        putObject("app_for_edit", app);
    }
}
