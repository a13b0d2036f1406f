package app.util;

import com.dalrifen.hellochat.bean.VoiceConfigJson;

import java.util.List;

import types.TypeHolder;

/**
 * Subclassed only so that the List<VoiceConfigJson> type argument stays readable from the generic
 * superclass.
 */
public final class VoiceListType extends TypeHolder<List<? extends VoiceConfigJson>> {
    public VoiceListType() {
    }
}
