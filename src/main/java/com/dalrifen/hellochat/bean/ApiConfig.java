/*
 * Configuration data holding a voice list, language settings, a default app, goods, wake-up
 * entries and several paired-language text objects. getVoiceByName scans the voice list in order
 * for a fullname match, and getVoiceMap regroups the same list by lang and then by gender. Both
 * return null when lang_list is absent.
 */
package com.dalrifen.hellochat.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class ApiConfig extends ApiBase {
    public List<Voice> lang_list;
    public Map<String, Map<String, List<String>>> lang_config;
    public String lang_default;
    public DefaultApp default_app;

    public List<GoodsItem> goodsList;
    public List<WakeUpConfig> wakeup_config;

    public TwoLang terms;
    /**
     * "private" is a Java keyword, so Gson maps that JSON key onto privateUrl.
     */
    @SerializedName("private")
    public TwoLang privateUrl;
    public TwoLang about;
    public TwoLang feedback;

    public TwoLang goodsDesc;

    public Voice getVoiceByName(String fullName) {
        if (lang_list == null) return null;
        for (Voice voice : lang_list) {
            // TextUtils.equals treats two nulls as equal, so a null fullName matches the first
            // voice whose fullname is also null.
            if (TextUtils.equals(fullName, voice.fullname)) {
                return voice;
            }
        }
        return null;
    }

    public Map<String, Map<String, List<Voice>>> getVoiceMap() {
        if (lang_list == null) return null;
        // For voices A(en, female), B(en, male), C(en, female) the result is {en: {female: [A, C],
        // male: [B]}}; list order follows lang_list, but HashMap keeps no key order and lets null
        // lang or gender act as keys.
        Map<String, Map<String, List<Voice>>> map = new HashMap<>();
        for (Voice voice : lang_list) {
            Map<String, List<Voice>> map2 = map.get(voice.lang);
            if (map2 == null) {
                map2 = new HashMap<>();
                map.put(voice.lang, map2);
            }

            List<Voice> list = map2.get(voice.gender);
            if (list == null) {
                list = new ArrayList<>();
                map2.put(voice.gender, list);
            }
            list.add(voice);
        }
        return map;
    }

    public static class Voice implements Serializable {
        public String lang;
        public String gender;
        public String name;
        public String fullname;
        public String code;
        public String example;

        public String getDisplayName() {
            // A null lang or name is printed as "null".
            return lang + " · " + name;
        }
    }

    public static class TwoLang implements Serializable {
        public String ch;
        public String en;
    }

    public static class DefaultApp implements Serializable {

        public String code;
        public String app_id;

        public String name;
        public String desc;
        public VoiceConfig voice_config;
    }

    public static class WakeUpConfig implements Serializable {

        public String url;
        public String name;

    }
}
