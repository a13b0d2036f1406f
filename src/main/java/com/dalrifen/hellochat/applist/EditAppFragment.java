/*
 * Edits one app's settings (name, description, prefix, postfix, memory length, temperature, public
 * flag and voice) and submits them to the create-or-modify API. onCreate picks the app from the
 * "app" argument, else the copy kept in SharedPrefs, else a new App, and onCreateView fills the
 * form from it and wires the buttons. Memory length and temperature come from single-column
 * pickers, and the voice comes from a separate activity whose result arrives in onActivityResult
 * under request code 1001. Saving copies the form back into app, shows a loading dialog and hands
 * the response to SaveCallback, which reads this fragment's app and loadingDialog fields.
 */
package com.dalrifen.hellochat.applist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.App;
import com.dalrifen.hellochat.bean.VoiceConfig;
import com.dalrifen.hellochat.bean.VoiceConfigJson;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import api.ApiClient;
import api.ApiService;
import app.binding.EditAppBinding;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import app.util.SharedPrefs;
import app.util.AppUtils;
import app.util.VoiceConfigCache;

public final class EditAppFragment extends Fragment {
    public static final EditAppFragment.Companion Companion = new EditAppFragment.Companion();
    public App app;
    public EditAppBinding binding;
    /**
     * Shared with SaveCallback, which dismisses it when the save request finishes.
     */
    public Dialog loadingDialog;
    /**
     * Choices for the memory-length picker; the chosen entry's text is written into memLenText and
     * later sent as the mem_len value.
     */
    public final List<String> memLenOptions = Arrays.asList(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8",
            "9", "10"});
    /**
     * Choices for the temperature picker; each entry parses as a float, which the save handler
     * relies on when it runs Float.parseFloat on the displayed text.
     */
    public final List<String> temperatureOptions = Arrays.asList(new String[]{"0.1", "0.2", "0.3", "0.4", "0.5",
            "0.6", "0.7", "0.8", "0.9", "1.0"});
    
    public EditAppFragment() {
        super();
    }
    
    /**
     * Shows the language of the app's voice by looking up its full voice name in VoiceConfigCache;
     * a missing app, voice config or name is looked up as an empty name, and when no entry matches
     * the label is cleared.
     */
    public final void bindVoiceLang(App app) {
        VoiceConfig voiceConfig;
        String fullName;
        if (app == null || (voiceConfig = app.getVoice_config()) == null
                || (fullName = voiceConfig.getFull_name()) == null) {
            fullName = "";
        }
        VoiceConfigJson json = VoiceConfigCache.companion.getInstance().findByFullName(fullName);
        if (json != null) {
            binding.voiceLangText.setText(json.getLang());
        } else {
            binding.voiceLangText.setText("");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            app = (App) arguments.getSerializable("app");
        }
        // With no argument, the app that SaveCallback stores for an unsaved app without an id is
        // restored; if none is stored, editing starts from a new App.
        if (app == null) {
            App cached = SharedPrefs.getEditApp();
            app = cached == null ? new App() : cached;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EditAppBinding.inflate(inflater, container, false);
        // Touching the content area hides the soft keyboard; returning false leaves the touch
        // unconsumed so child views still receive it.
        binding.content.setOnTouchListener((view, event) -> {
            AppUtils.hideKeyboard(view.getContext(), view);
            return false;
        });
        App current = this.app;
        if (current != null) {
            binding.nameInput.setText(current.getName());
            binding.descInput.setText(current.getDesc());
            binding.prefixInput.setText(current.getPrefix());
            binding.postfixInput.setText(current.getPostfix());
            bindVoiceLang(this.app);
            binding.memLenText.setText(current.getMem_len());
            // is_public is an int flag, so any non-zero value shows the switch as on.
            binding.publicSwitch.setChecked(current.is_public() != 0);
            binding.temperatureText.setText(String.valueOf(current.getTemperature()));
        }
        String appId = this.app != null ? this.app.getApp_id() : null;
        // A null or empty id selects the create title, and any other id selects the detail title.
        boolean isNew = appId == null || appId.length() == 0;
        if (isNew) {
            binding.title.setText(R.string.app_create);
        } else {
            binding.title.setText(R.string.app_detail);
        }
        binding.back.setOnClickListener(view -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        binding.voiceButton.setOnClickListener(view -> {
            Context context = view.getContext();
            // Request code 1001 is matched in onActivityResult, which stores the voice config that
            // comes back.
            startActivityForResult(EditVoiceActivity.launcher.createIntent(context,
                    app != null ? app.getVoice_config() : null), 1001);
        });
        binding.memLenButton.setOnClickListener(view -> {
            // options1 is the index of the selected row, which maps straight into memLenOptions
            // because only the first column is filled.
            OptionsPickerView picker = new OptionsPickerBuilder(getActivity(),
                    (options1, options2, options3, v) -> binding.memLenText.setText(memLenOptions.get(options1)))
                    .build();
            picker.setPicker(memLenOptions, null, null);
            picker.show();
        });
        binding.temperatureButton.setOnClickListener(view -> {
            OptionsPickerView picker = new OptionsPickerBuilder(getActivity(),
                    (options1, options2, options3, v) -> binding.temperatureText.setText(temperatureOptions.get(options1)))
                    .build();
            picker.setPicker(temperatureOptions, null, null);
            picker.show();
        });
        binding.save.setOnClickListener(view -> {
            // Form values are written into app before the request fields are read back from it, so
            // the request carries what the form shows.
            App edited = app;
            if (edited != null) {
                edited.setName(binding.nameInput.getText().toString());
                edited.setDesc(binding.descInput.getText().toString());
                edited.set_public(binding.publicSwitch.isChecked() ? 1 : 0);
                edited.setPrefix(binding.prefixInput.getText().toString());
                edited.setPostfix(binding.postfixInput.getText().toString());
                // The temperature text comes either from the app's stored value or from a picker
                // entry; text that is not a number makes Float.parseFloat throw
                // NumberFormatException here.
                edited.setTemperature(Float.parseFloat(binding.temperatureText.getText().toString()));
                edited.setMem_len(binding.memLenText.getText().toString());
            }
            // The dialog is built on the first save and kept in the field, so later saves reuse
            // the same instance.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(view.getContext());
                loadingDialog.setContentView(R.layout.loading_dialog);
            }
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.show();
            }
            ApiService service = ApiClient.getApiService();
            String token = MainApp.getInstance().getToken();
            String saveAppId = app != null ? app.getApp_id() : null;
            String desc = app != null ? app.getDesc() : null;
            // Null text fields are sent as empty strings, while the voice role, style, style
            // degree, speed and pitch below are passed as null when the app has no voice config.
            if (desc == null) {
                desc = "";
            }
            String temperature = String.valueOf(app != null ? Float.valueOf(app.getTemperature()) : null);
            // After the copy above, the public flag is sent as the text "1" or "0".
            String isPublic = app != null ? Integer.valueOf(app.is_public()).toString() : "0";
            String memLen = app != null ? app.getMem_len() : null;
            if (memLen == null) {
                memLen = "";
            }
            String name = app != null ? app.getName() : null;
            if (name == null) {
                name = "";
            }
            String postfix = app != null ? app.getPostfix() : null;
            if (postfix == null) {
                postfix = "";
            }
            String prefix = app != null ? app.getPrefix() : null;
            if (prefix == null) {
                prefix = "";
            }
            VoiceConfig voiceConfig = app != null ? app.getVoice_config() : null;
            String fullName = voiceConfig != null ? voiceConfig.getFull_name() : null;
            if (fullName == null) {
                fullName = "";
            }
            String role = voiceConfig != null ? voiceConfig.getRole() : null;
            String style = voiceConfig != null ? voiceConfig.getStyle() : null;
            String styleDegree = voiceConfig != null ? voiceConfig.getStyle_degree() : null;
            String speed = voiceConfig != null ? voiceConfig.getSpeed() : null;
            String pitch = voiceConfig != null ? voiceConfig.getPitch() : null;
            // Argument order must match the parameter order of createOrModifyApp; the app id is
            // passed as it stands, null included.
            service.createOrModifyApp(token, saveAppId, desc, temperature, isPublic, memLen, name, postfix, prefix, fullName,
                    role, style, styleDegree, speed, pitch).enqueue(new SaveCallback(this));
        });
        return binding.getRoot();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns early, leaving the current voice unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            Serializable extra = data != null ? data.getSerializableExtra("voice_config") : null;
            // Only a VoiceConfig under the "voice_config" extra is accepted; anything else leaves
            // app and the language label as they were.
            VoiceConfig config = extra instanceof VoiceConfig ? (VoiceConfig) extra : null;
            if (config != null) {
                if (app != null) {
                    app.setVoice_config(config);
                }
                bindVoiceLang(app);
            }
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        /**
         * The argument bundle is attached only for a non-null app, so newInstance(null) makes
         * onCreate fall back to the SharedPrefs copy or a new App.
         */
        public final EditAppFragment newInstance(App app) {
            EditAppFragment fragment = new EditAppFragment();
            if (app != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("app", app);
                fragment.setArguments(bundle);
            }
            return fragment;
        }
    }
}
