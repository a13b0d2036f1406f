package app.util;

import com.dalrifen.hellochat.bean.VoiceConfigJson;

import java.util.List;

import type.token.a_2;

/**
 * Subclassed only so that the List<VoiceConfigJson> type argument stays readable from the generic
 * superclass.
 */
public final class VoiceListType extends a_2<List<? extends VoiceConfigJson>> {
    public VoiceListType() {
    }
}
