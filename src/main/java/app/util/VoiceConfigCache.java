/*
 * Parses the voices.json asset with Gson into a list of voices. A shared static instance is built
 * when the class is initialized, which needs MainApp's instance to exist. Lookups over the list
 * group voices by language or find one by full name.
 */
package app.util;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.VoiceConfigJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class VoiceConfigCache {
    public final List<VoiceConfigJson> voices;
    public static final VoiceConfigCache instance = new VoiceConfigCache();
    public static final Companion companion = new Companion();

    public final Map<String, List<VoiceConfigJson>> groupByLanguage() {
        // A LinkedHashMap keeps languages in the order they first appear, and each list keeps file
        // order; for example, en A, zh B, en C gives en [A, C] then zh [B].
        Map<String, List<VoiceConfigJson>> languageMap = new LinkedHashMap<>();

        for (VoiceConfigJson voice : this.voices) {
            if (languageMap.get(voice.getLang()) == null) {
                languageMap.put(voice.getLang(), new ArrayList<>());
            }

            List<VoiceConfigJson> voiceList = languageMap.get(voice.getLang());
            if (voiceList != null) {
                voiceList.add(voice);
            }
        }

        return languageMap;
    }

    public final VoiceConfigJson findByFullName(String fullName) {
        for (VoiceConfigJson voice : this.voices) {
            // Returns the first voice whose full name equals the argument, with Objects.equals
            // matching null to null, or null when none match.
            if (Objects.equals(voice.getFull_name(), fullName)) {
                return voice;
            }
        }
        return null;
    }

    public VoiceConfigCache() {
        MainApp app = MainApp.getInstance();
        String json = AssetReader.readAsset(app, "voices.json");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // VoiceListType carries the full generic list type, so Gson builds VoiceConfigJson
        // elements instead of plain maps.
        Type type = (new VoiceListType()).getType();
        List<VoiceConfigJson> list = gson.fromJson(json, type);
        this.voices = list;
    }

    public static final VoiceConfigCache access$getInstance$cp() {
        return instance;
    }

    public static final class Companion {
        /**
         * Every call returns the same static instance.
         */
        public final VoiceConfigCache getInstance() {
            return VoiceConfigCache.access$getInstance$cp();
        }

        public Companion() {
        }
    }
}
