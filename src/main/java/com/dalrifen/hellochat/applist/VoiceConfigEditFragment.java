/*
 * Lets the user edit one text-to-speech voice setup (voice, language, role, style, style degree,
 * speed and pitch) and return it to the host activity. The view model holds each field as
 * observable data. Pickers write into it, the observers registered in observeViewModel copy each
 * change into its row, and buildVoiceConfig reads everything back into a VoiceConfig. onCreate
 * must create the view model before onCreateView inflates the binding, registers the observers and
 * seeds the fields from the arguments or the app default. Voice metadata such as styles, roles and
 * sample text comes from the shared VoiceConfigCache, looked up by full name.
 */
package com.dalrifen.hellochat.applist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.text.StringsKt;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.ApiAzureToken;
import com.dalrifen.hellochat.bean.VoiceConfig;
import com.dalrifen.hellochat.bean.VoiceConfigJson;
import com.dalrifen.hellochat.ui.ItemSettingView;

import kotlin.Pair;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import app.speech.TextToSpeechManager;

import app.binding.FragmentEditVoiceBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import app.util.VoiceConfigCache;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

public final class VoiceConfigEditFragment extends Fragment {

    public static final Companion Companion = new Companion(null);

    /**
     * Assigned in onCreateView; the observers reach it through getBinding, and they throw if it is
     * still null.
     */
    public FragmentEditVoiceBinding binding;
    /**
     * Created in onCreate, which runs before onCreateView, so observeViewModel and the seeding
     * code can use it; it holds every edited field.
     */
    public EditVoiceViewModel editVoiceViewModel;
    /**
     * Null until the first preview; each preview replaces it, and onDestroy stops it.
     */
    public TextToSpeechManager previewPlayer;

    /**
     * Registers one observer per view-model field against the view's lifecycle, so updates stop
     * when the view is destroyed. Each function object is called through a static observeX
     * forwarder.
     */
    public final void observeViewModel() {
        final class VoiceJsonObserver extends Lambda implements Function1 {
            VoiceJsonObserver() {
                super(1);
            }

            /**
             * Null values are ignored, so the name and language rows keep their previous text.
             */
            public final void update(VoiceConfigJson voiceJson) {
                if (voiceJson != null) {
                    FragmentEditVoiceBinding binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    FragmentEditVoiceBinding empty = null;

                    // throwUninitializedPropertyAccessException throws, so the row update never
                    // runs on a null binding.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        binding = null;
                    }
                    binding.voiceName.setItemValue(voiceJson.getName());
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    } else {
                        empty = binding;
                    }
                    empty.lang.setItemValue(voiceJson.getLang());
                }
            }

            @Override
            public Object invoke(Object value) {
                update((VoiceConfigJson) value);
                return Unit.INSTANCE;
            }
        }
        Function1 voiceJsonObserver = new VoiceJsonObserver();
        editVoiceViewModel.getVoiceConfigJson().observe(getViewLifecycleOwner(), o -> observeVoiceJson(voiceJsonObserver, o));

        final class PitchObserver extends Lambda implements Function1 {
            PitchObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                update((String) value);
                return Unit.INSTANCE;
            }

            /**
             * The value must not be null: checkNotNullExpressionValue throws a
             * NullPointerException on null, so posting null to the pitch field fails here.
             */
            public final void update(String value) {
                FragmentEditVoiceBinding binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                FragmentEditVoiceBinding empty = null;

                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = empty;
                }
                ItemSettingView pitch = binding.voicePitch;
                Intrinsics.checkNotNullExpressionValue(value, "it");
                pitch.setItemValue(value);
            }
        }
        Function1 pitchObserver = new PitchObserver();
        editVoiceViewModel.getPitch().observe(getViewLifecycleOwner(), o -> observePitch(pitchObserver, o));


        final class SpeedObserver extends Lambda implements Function1 {
            SpeedObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                update((String) value);
                return Unit.INSTANCE;
            }

            /**
             * Same precondition as pitch: a null speed throws before the row is touched.
             */
            public final void update(String value) {
                FragmentEditVoiceBinding binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                FragmentEditVoiceBinding empty = null;

                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = empty;
                }
                ItemSettingView speed = binding.voiceSpeed;
                Intrinsics.checkNotNullExpressionValue(value, "it");
                speed.setItemValue(value);
            }
        }
        Function1 speedObserver = new SpeedObserver();
        editVoiceViewModel.getSpeed().observe(getViewLifecycleOwner(), o -> observeSpeed(speedObserver, o));

        // 角色绑定的观察者
        final class RoleObserver extends Lambda implements Function1 {
            RoleObserver() {
                super(1);
            }

            /**
             * A pair is shown only if it exists and its second is non-null and passes the string
             * check. Anything else hides the role row.
             */
            private boolean isValidValue(final Pair<String, String> data) {
                return data != null && data.getSecond() != null && !StringsKt.isBlank(data.getSecond());
            }

            @Override
            public Object invoke(Object value) {
                update((Pair<String, String>) value);
                return Unit.INSTANCE;
            }

                // 角色绑定值
            public final void update(Pair<String,String> value) {
                FragmentEditVoiceBinding binding = null;
                // Shows the display text from the pair's second when it is valid. A null pair,
                // which applyVoiceConfig posts for voices without roles, hides the row instead.
                if (isValidValue(value)) {
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        binding = null;
                    }
                    binding.voiceRole.setVisibility(View.VISIBLE);
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    } else {
                        binding = binding;
                    }
                    binding.voiceRole.setItemValue(value.getSecond());
                } else {
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    } else {
                        binding = binding;
                    }
                    binding.voiceRole.setVisibility(View.GONE);
                }
            }
        }
        Function1 roleObserver = new RoleObserver();
        editVoiceViewModel.getRole().observe(getViewLifecycleOwner(), o -> observeRole(roleObserver, o));

        // 风格值
        final class StyleObserver extends Lambda implements Function1 {
        StyleObserver() {
            super(1);
        }

        private boolean isValidValue(final Pair<String, String> data) {
            return data != null && data.getSecond() != null && !StringsKt.isBlank(data.getSecond());
        }

        @Override
        public Object invoke(Object value) {
            update((Pair<String, String>) value);
            return Unit.INSTANCE;
        }

        // 风格值
        public final void update(Pair<String,String> value) {
            FragmentEditVoiceBinding binding = null;
            // A pair with a blank second hides the row just like null. An example is the ("", "")
            // pair that onCreateView seeds when a voice has no styles.
            if (isValidValue(value)) {
                binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }
                binding.voiceStyle.setVisibility(View.VISIBLE);
                binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                } else {
                    binding = binding;
                }
                binding.voiceStyle.setItemValue(value.getSecond());
            } else {
                binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                } else {
                    binding = binding;
                }
                binding.voiceStyle.setVisibility(View.GONE);
            }
        }
        }
        Function1 styleObserver = new StyleObserver();
        editVoiceViewModel.getStyle().observe(getViewLifecycleOwner(), o -> observeStyle(styleObserver, o));

        // 风格级别值
        final class StyleDegreeObserver extends Lambda implements Function1 {
            StyleDegreeObserver() {
                super(1);
            }

            /**
             * A null or blank degree hides the row; applyVoiceConfig posts an empty degree for
             * voices without styles.
             */
            private boolean isValidValue(final String data) {
                return data != null && !StringsKt.isBlank(data);
            }

            @Override
            public Object invoke(Object value) {
                update((String) value);
                return Unit.INSTANCE;
            }

            // 风格级别值
            public final void update(String value) {
                FragmentEditVoiceBinding binding = null;
                // A valid degree makes the row visible and shows the label unchanged, such as
                // "1.0".
                if (isValidValue(value)) {
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        binding = null;
                    }
                    binding.voiceStyleDegree.setVisibility(View.VISIBLE);
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    } else {
                        binding = binding;
                    }
                    binding.voiceStyleDegree.setItemValue(value);
                } else {
                    binding = VoiceConfigEditFragment.getBinding(VoiceConfigEditFragment.this);
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    } else {
                        binding = binding;
                    }
                    binding.voiceStyleDegree.setVisibility(View.GONE);
                }
            }
        }
        Function1 styleDegreeObserver = new StyleDegreeObserver();
        editVoiceViewModel.getStyleDegree().observe(getViewLifecycleOwner(), o -> observeStyleDegree(styleDegreeObserver, o));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ViewModelProvider(this) returns the fragment's existing instance after a configuration
        // change rather than building a new one.
        this.editVoiceViewModel = new ViewModelProvider(this).get(EditVoiceViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        binding = FragmentEditVoiceBinding.inflate(inflater, viewGroup, false);
        // Observers are registered before seeding. LiveData hands each field's latest value to
        // them once the view lifecycle starts, so the seeded values still reach the rows.
        observeViewModel();

        // Each row opens a picker that writes into the view model, and the matching observer then
        // refreshes the row.
        binding.lang.setOnClickListener(view -> onLanguageClicked(view));

        binding.voiceName.setOnClickListener(view -> onVoiceNameClicked(view));

        binding.voiceRole.setOnClickListener(view -> onRoleClicked(view));

        binding.voiceStyle.setOnClickListener(view -> onStyleClicked(view));

        binding.voiceStyleDegree.setOnClickListener(view -> onStyleDegreeClicked(view));

        binding.voiceSpeed.setOnClickListener(view -> onSpeedClicked(view));

        binding.voicePitch.setOnClickListener(view -> onPitchClicked(view));

        binding.tryButtonLl.setOnClickListener(view -> onPreviewClicked(view));

        binding.back.setOnClickListener(view -> onCancelClicked(view));

        binding.confirm.setOnClickListener(view -> onConfirmClicked(view));
        // Seeded once: a recreated view keeps the view model's unsaved edits.
        if (editVoiceViewModel.getFullName().getValue() == null) {
            Bundle args = getArguments();
            // Arguments come from Companion.newInstance. A missing bundle, a missing value or a
            // value of another type falls back to the app's default config.
            Object args_o = args != null ? args.getSerializable("voice_config") : null;
            VoiceConfig voiceConfig = args_o instanceof VoiceConfig ? (VoiceConfig) args_o : null;

            if (voiceConfig == null) {
                voiceConfig = MainApp.getInstance().getConfig().default_app.voice_config;
            }
            if (voiceConfig != null) {
                // If the cache has no voice with this full name, nothing is seeded. fullName then
                // stays null, buildVoiceConfig returns null, and confirm and preview do nothing.
                VoiceConfigJson voiceJson = VoiceConfigCache.companion.getInstance().findByFullName(voiceConfig.getFull_name());

                if (voiceJson != null) {
                    editVoiceViewModel.getVoiceConfigJson().setValue(voiceJson);
                    editVoiceViewModel.getFullName().setValue(voiceConfig.getFull_name());
                    editVoiceViewModel.getSpeed().setValue(voiceConfig.getSpeed());
                    {
                       // An empty saved style takes the first key of the voice's style map, in
                       // that map's iteration order. For example, style "" with styles {"calm" ->
                       // "Calm"} becomes "calm".
                       String style = voiceConfig.getStyle();
                        if (style.length() == 0){
                            Map<String, String> styles = voiceJson.getStyles();
                            if (styles != null) {
                                final Set<Map.Entry<String, String>> sets = styles.entrySet();
                                if (sets != null) {
                                    Map.Entry<String, String> value = CollectionsKt.firstOrNull(sets);
                                    if (value != null) {
                                        style = value.getKey();
                                        if (style==null) style = "";
                                    }
                                    else{
                                        style = "";
                                    }
                                }
                                else{
                                    style = "";
                                }
                            }
                            else{
                                style = "";
                            }
                        }
                        Map<String, String> styles = voiceJson.getStyles();
                        // The display text is looked up by key, giving for example ("calm",
                        // "Calm"). A key that is not in the map gives a blank second, which the
                        // observer hides.
                        String styleValue = styles != null ? styles.get(style) : null;
                        if (styleValue == null) styleValue = "";
                        editVoiceViewModel.getStyle().setValue(new Pair<>(style, styleValue));
                    }
                    editVoiceViewModel.getStyleDegree().setValue(voiceConfig.getStyle_degree());
                    editVoiceViewModel.getPitch().setValue(voiceConfig.getPitch());
                    {
                        // Same rule as for style: an empty saved role takes the first role key,
                        // and the pair carries both the key and the display text.
                        String role = voiceConfig.getRole();
                        if (role.length() == 0) {
                            Map<String, String> roles = voiceJson.getRoles();
                            if (roles != null) {
                                final Set<Map.Entry<String, String>> sets = roles.entrySet();
                                if (sets != null) {
                                    Map.Entry<String, String> value = CollectionsKt.firstOrNull(sets);
                                    if (value != null) {
                                        role = value.getKey();
                                        if (role==null) role = "";
                                    }
                                    else{
                                        role = "";
                                    }
                                }
                                else{
                                    role = "";
                                }
                            }
                            else{
                                role = "";
                            }
                        }
                        Map<String, String> roles = voiceJson.getRoles();
                        String roleValue = roles != null ? roles.get(role) : null;
                        if (roleValue == null) roleValue = "";
                        editVoiceViewModel.getRole().setValue(new Pair<>(role, roleValue));
                    }
                }
            }
        }
        // Throws when binding is null; otherwise the inflated root view is returned.
        FragmentEditVoiceBinding current = binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            current = null;
        }

        return current.getRoot();
    }

    /**
     * Finishes the host activity without calling setResult, so the edits are dropped.
     */
    public final void onCancelClicked(final View view) {
        Activity act = getActivity();
        if (act != null) {
            act.finish();
        }
    }

    public final void onConfirmClicked(final View view) {
        // Null only when no voice full name has been set yet.
        VoiceConfig voiceConfig = buildVoiceConfig();
        if (voiceConfig == null) {
            return;
        }

        Activity act = getActivity();
        if (act != null) {
            Intent output = new Intent();
            // Uses the same key that the fragment reads its arguments from.
            output.putExtra("voice_config", voiceConfig);
            act.setResult(Activity.RESULT_OK, output);
            act.finish();
        }
    }

    /**
     * Lists the language groups from the cache. Choosing one applies the first voice of that
     * language, which resets speed, pitch, style and role through applyVoiceConfig.
     */
    public final void onLanguageClicked(final View view) {
        VoiceConfigCache cache = VoiceConfigCache.companion.getInstance();
        Map<String, List<VoiceConfigJson>> langConfigMap = cache.groupByLanguage();
        // The keys are copied to a list once, so the picker's rows and the index options1 in the
        // callback follow the same order.
        final List<String> keys = CollectionsKt.toList(langConfigMap.keySet());
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            VoiceConfigJson selected = null;

            List<VoiceConfigJson> configs = langConfigMap.get(keys.get(options1));
            if (configs != null) {
                // An empty or missing group gives null, and applyVoiceConfig then returns without
                // changing anything.
                selected = CollectionsKt.firstOrNull(configs);
            }
            applyVoiceConfig(selected);
        }).build();

        pvOptions.setPicker(keys, null, null);
        pvOptions.show();
    }

    /**
     * Does nothing when the current voice is not in the cache or has no role map.
     */
    public final void onRoleClicked(final View view) {
        VoiceConfigCache cache = VoiceConfigCache.companion.getInstance();
        String fullName = editVoiceViewModel.getFullName().getValue();
        if (fullName == null) {
            fullName = "";
        }
        VoiceConfigJson voiceJson = cache.findByFullName(fullName);
        if (voiceJson == null) {
            return;
        }
        Map<String, String> roles = voiceJson.getRoles();
        if (roles == null) {
            return;
        }
        // rolearray both feeds the picker and is indexed by options1, so positions line up. The
        // whole pair is stored, and the observer shows its second.
        final List<Pair<String, String>> rolearray = MapsKt.toList(roles);

        OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            Pair<String,String> info = rolearray.get(options1);
            editVoiceViewModel.getRole().setValue(info);
        }).build();

        pvOptions.setPicker(rolearray,null, null);
        pvOptions.show();
    }

    public final void onStyleClicked(final View view) {
        VoiceConfigCache cache = VoiceConfigCache.companion.getInstance();
        String fullName = editVoiceViewModel.getFullName().getValue();
        if (fullName == null) {
            fullName = "";
        }
        VoiceConfigJson voiceJson = cache.findByFullName(fullName);
        if (voiceJson == null) {
            return;
        }
        Map<String, String> styles = voiceJson.getStyles();
        if (styles == null) {
            return;
        }

        // As with roles, this one list both fills the picker and is indexed by options1, so a
        // picked row maps to its own (key, display) pair.
        final List<Pair<String, String>> stylearray = MapsKt.toList(styles);

        OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            Pair<String,String> info = stylearray.get(options1);
            editVoiceViewModel.getStyle().setValue(info);
        }).build();

        pvOptions.setPicker(stylearray,null, null);
        pvOptions.show();
    }

    public final void onStyleDegreeClicked(final View view) {
        // With these bounds, buildRange gives 21 labels, "0.0" through "2.0".
        final List<String> styleDegreeArray = buildRange(0.0f, 2.0f, 0.1f);

        OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            editVoiceViewModel.getStyleDegree().setValue(styleDegreeArray.get(options1));
        }).build();

        pvOptions.setPicker(styleDegreeArray, null, null);
        pvOptions.show();
    }

    public final void onSpeedClicked(final View view) {
        // With these bounds, buildRange gives 31 labels, "0.0" through "3.0".
        final List<String> speedArray = buildRange(0.0f, 3.0f, 0.1f);

        OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            String speed = speedArray.get(options1);
            editVoiceViewModel.getSpeed().setValue(speed);
        }).build();

        pvOptions.setPicker(speedArray, null, null);
        pvOptions.show();
    }

    public final void onPitchClicked(final View view) {
        // With these bounds, buildRange gives 11 labels, "0.5" through "1.5"; the picked label is
        // stored as it is.
        final List<String> pitchArray = buildRange(0.5f, 1.5f, 0.1f);

        OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            String pitch = pitchArray.get(options1);
            editVoiceViewModel.getPitch().setValue(pitch);
        }).build();

        pvOptions.setPicker(pitchArray, null, null);
        pvOptions.show();
    }

    public final void onPreviewClicked(final View view) {
        // Builds exactly what confirm would return, so a null full name also blocks the preview.
        VoiceConfig voiceConfig = buildVoiceConfig();
        if (voiceConfig == null) {
            return;
        }
        VoiceConfigJson voiceJson = editVoiceViewModel.getVoiceConfigJson().getValue();
        if (voiceJson == null) {
            return;
        }
        // With an invalid token, the press only starts a refresh and speaks nothing. A later press
        // can play once the token is valid.
        boolean isValid = MainApp.getInstance().isAzureTokenValid();
        if (isValid) {
            ApiAzureToken azureToken = MainApp.getInstance().getValidAzureToken();
            // Each press stops the player of the press before and replaces previewPlayer.
            if (previewPlayer != null) {
                previewPlayer.stop();
            }
            previewPlayer = new TextToSpeechManager(azureToken.azureToken, azureToken.region, true);
            previewPlayer.setVoiceConfig(voiceConfig);
            // Speaks the voice's sample text using the current, unsaved settings.
            previewPlayer.speak(voiceJson.getTry_text(), true, null);
        } else {
            MainApp.getInstance().refreshAzureToken();
        }
    }

    /**
     * Switches to a new voice and resets every tunable to its default: speed and pitch "1.0", the
     * first style with degree "1.0", and the first role. voiceConfigJson is set first so the name
     * and language rows update, and fullName is what the role and style pickers look up.
     */
    public final void applyVoiceConfig(final VoiceConfigJson voiceJson) {
        if (voiceJson == null) {
            return;
        }
        editVoiceViewModel.getVoiceConfigJson().setValue(voiceJson);
        editVoiceViewModel.getFullName().setValue(voiceJson.getFull_name());
        // 语速
        editVoiceViewModel.getSpeed().setValue("1.0");
        // 音调
        editVoiceViewModel.getPitch().setValue("1.0");

        // 风格
        if (!(voiceJson.getStyles()==null || voiceJson.getStyles().isEmpty())) {
            // MapsKt.toList keeps the map's iteration order, so index 0 is the first entry of the
            // style map.
            Pair<String,String> value = MapsKt.toList(voiceJson.getStyles()).get(0);
            editVoiceViewModel.getStyle().setValue(value);
            editVoiceViewModel.getStyleDegree().setValue("1.0");
        }
        else {
            // A null style and an empty degree both hide their rows through the observers, and
            // buildVoiceConfig turns each into an empty string.
            editVoiceViewModel.getStyle().setValue(null);
            editVoiceViewModel.getStyleDegree().setValue("");
        }

        // 角色绑定
        Pair<String,String> value = null;
        if (!(voiceJson.getRoles()==null
                || voiceJson.getRoles().isEmpty())) {
            Map<String, String> roles = voiceJson.getRoles();
            // roles was checked as non-empty just above, so get(0) always has an element here.
            value = roles != null ? MapsKt.toList(roles).get(0) : null;
            editVoiceViewModel.getRole().setValue(value);
        }
        else {
            editVoiceViewModel.getRole().setValue(null); // 表示不显示
        }
    }

    /**
     * Offers only the voices in the current voice's language group. If no group is found for that
     * language, no picker opens.
     */
    public final void onVoiceNameClicked(final View view) {
        VoiceConfigCache cache = VoiceConfigCache.companion.getInstance();
        Map<String, List<VoiceConfigJson>> configs = cache.groupByLanguage();
        VoiceConfigJson voiceJson = editVoiceViewModel.getVoiceConfigJson().getValue();
        List<VoiceConfigJson> langConfigs =  configs.get(voiceJson != null ? voiceJson.getLang() : null);

        if (langConfigs != null){
            final List<VoiceConfigJson> configArray = langConfigs;
            OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
                applyVoiceConfig(configArray.get(options1));
            }).build();

            // names is built in the same order as configArray, so options1 selects the voice whose
            // name was shown.
            List<String> names = new ArrayList<>(langConfigs.size());
            for (VoiceConfigJson config : langConfigs) {
                names.add(config.getName());
            }
            pvOptions.setPicker(names, null, null);
            pvOptions.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a preview that is still playing when the fragment is destroyed.
        if (previewPlayer != null) {
            previewPlayer.stop();
        }
    }

    /**
     * Returns labels from `from` to `to` in steps of delta, each with one decimal place. The count
     * is (to - from) / delta, truncated to an int, plus one. For 0.5 to 1.5 by 0.1, 1.0 / 0.1
     * gives 10, so there are 11 labels.
     */
    public final List<String> buildRange(float from, float to, float delta) {
        int countDiff = (int) ((to - from) / delta);
        int count = countDiff + 1;

        List<String> data = new ArrayList();
        for (int i = 0, length = count; i < length; ++i) {
            // Each value is computed from i instead of by adding delta again and again, so
            // rounding error does not build up. With from 0.5 and i = 2, the result is about 0.7,
            // which "%.1f" prints as "0.7".
            float number = (i * delta + from);

            Object[] formatArgs = new Object[]{number};
            // Formatted in Locale.US, so the label has the decimal point that the config and the
            // speech player read, whatever the device's locale.
            String formatted = String.format(Locale.US, "%.1f", Arrays.copyOf(formatArgs, 1));
            data.add(formatted);
        }

        return data;
    }

    /**
     * Collects the view model's fields into a VoiceConfig. Only a null full name yields null;
     * every other null field becomes an empty string.
     */
    public final VoiceConfig buildVoiceConfig() {
        String fullName = editVoiceViewModel.getFullName().getValue();
        if (fullName == null) {
            return null;
        }
        String pitch = null;
        {
            String value = editVoiceViewModel.getPitch().getValue();
            if (value == null) {
                value = "";
            }
            pitch = value;
        }
        String role = null;
        {
            Pair<String,String> value = editVoiceViewModel.getRole().getValue();
            // The role is saved from the pair's first, which holds the map key as seeded in
            // onCreateView.
            if (value==null || value.getFirst()==null) {
                role = "";
            }
            else{
                role = value.getFirst();
            }
        }
        String speed = null;
        {
            String value = editVoiceViewModel.getSpeed().getValue();
            if (value == null) {
                value = "";
            }
            speed = value;
        }
        String style = null;
        {
            // Like the role, the style is saved by its key, the pair's first.
            Pair<String,String> value = editVoiceViewModel.getStyle().getValue();
            if (value==null || value.getFirst()==null) {
                style = "";
            }
            else{
                style = value.getFirst();
            }
        }
        String style_degree = null;
        {
            String value = editVoiceViewModel.getStyleDegree().getValue();
            if (value == null) {
                value = "";
            }
            style_degree = value;
        }
        return new VoiceConfig(fullName, pitch, role, speed, style, style_degree);
    }

    /**
     * Static accessor that the observer classes use to reach the enclosing fragment's binding.
     */
    public static final FragmentEditVoiceBinding getBinding(VoiceConfigEditFragment self) {
        return self.binding;
    }

    /**
     * Passes a LiveData value on to its observer function and discards the Unit it returns.
     */
    public static final void observeVoiceJson(Function1 function, Object value) {
        function.invoke(value);
    }

    public static final void observePitch(Function1 function, Object value) {
        function.invoke(value);
    }

    public static final void observeSpeed(Function1 function, Object value) {
        function.invoke(value);
    }

    public static final void observeRole(Function1 function, Object value) {
        function.invoke(value);
    }

    public static final void observeStyle(Function1 function, Object value) {
        function.invoke(value);
    }

    public static final void observeStyleDegree(Function1 function, Object value) {
        function.invoke(value);
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the config under "voice_config", the key onCreateView reads. A null config makes
         * onCreateView fall back to the app default.
         */
        public final VoiceConfigEditFragment newInstance(final VoiceConfig info) {
            VoiceConfigEditFragment fragment = new VoiceConfigEditFragment();

            Bundle args = new Bundle();
            args.putSerializable("voice_config", info);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
