/*
 * TypeToken subclass whose getType() keeps the full List of VoiceConfigJson type at runtime, which
 * erasure would otherwise lose, for Gson to read the voice list.
 */
package app.util;

import com.dalrifen.hellochat.bean.VoiceConfigJson;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class VoiceListType extends TypeToken<List<? extends VoiceConfigJson>> {
    public VoiceListType() {
    }
}
