/*
 * Holds the voice editor's state as separate LiveData fields, so each row can observe just its own
 * value. The getters hand out the mutable objects themselves, so whoever holds the ViewModel both
 * sets and observes the same instances.
 */
package com.dalrifen.hellochat.applist;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrifen.hellochat.bean.VoiceConfigJson;

import kotlin.Pair;

/**
 * State of the voice editor (VoiceConfigEditFragment): the chosen voice and the values its rows
 * show. Style and role are (key, display name) pairs from the voice's maps.
 */
public final class EditVoiceViewModel extends ViewModel {
    /**
     * The chosen voice itself; the row fields are set on their own, and nothing here keeps them in
     * step with it.
     */
    private final MutableLiveData<VoiceConfigJson> voiceConfigJson = new MutableLiveData<>();
    private final MutableLiveData<String> fullName = new MutableLiveData<>();
    /**
     * Speed, pitch and style degree are held as strings, not numbers.
     */
    private final MutableLiveData<String> speed = new MutableLiveData<>();
    private final MutableLiveData<String> pitch = new MutableLiveData<>();
    private final MutableLiveData<String> styleDegree = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, String>> style = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, String>> role = new MutableLiveData<>();

    public MutableLiveData<VoiceConfigJson> getVoiceConfigJson() {
        return voiceConfigJson;
    }

    public MutableLiveData<String> getFullName() {
        return fullName;
    }

    public MutableLiveData<String> getSpeed() {
        return speed;
    }

    public MutableLiveData<String> getPitch() {
        return pitch;
    }

    public MutableLiveData<String> getStyleDegree() {
        return styleDegree;
    }

    public MutableLiveData<Pair<String, String>> getStyle() {
        return style;
    }

    public MutableLiveData<Pair<String, String>> getRole() {
        return role;
    }
}
