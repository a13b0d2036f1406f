package com.dalrifen.hellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrifen.hellochat.bean.VoiceConfigJson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.binding.ActivityMainBinding;
import app.binding.AppListBinding;
import app.binding.EditAppBinding;
import app.binding.FragmentChargeBinding;
import app.binding.FragmentEditVoiceBinding;
import app.binding.FragmentSettingsBinding;
import app.binding.FragmentVoiceBinding;
import app.binding.ItemSettingViewBinding;
import app.binding.MsgLeftItemBinding;
import app.binding.MsgRightItemBinding;
import app.binding.RightImageMessageItemBinding;
import app.binding.SplashBinding;
import app.binding.SubmitImageDialogBinding;
import app.binding.VoiceItemBinding;

/**
 * Temporary (issue 2): inflates every app layout through Robolectric's resources under the app
 * theme, each through its binding where it has one; goes once the screens have their own tests.
 * A plain Application keeps MainApp's start-up work out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    private final Context ctx = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(ctx);
    private final ViewGroup parent = new FrameLayout(ctx);

    @Test
    public void everyLayoutInflatesThroughItsBinding() {
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertNotNull(main.getRoot().findViewById(R.id.fragment_container));
        assertTrue(main.recordingIndicator.getDrawable() instanceof AnimationDrawable);
        SplashBinding.inflate(inflater);
        AppListBinding.inflate(inflater, parent, false);
        EditAppBinding.inflate(inflater, parent, false);
        FragmentChargeBinding.inflate(inflater, parent, false);
        FragmentSettingsBinding.inflate(inflater, parent, false);
        FragmentVoiceBinding.inflate(inflater, parent, false);
        MsgLeftItemBinding.inflate(inflater, parent, false);
        MsgRightItemBinding.inflate(inflater, parent, false);
        RightImageMessageItemBinding.inflate(inflater, parent, false);
        SubmitImageDialogBinding.inflate(inflater);
        ItemSettingViewBinding.inflate(inflater, parent, false);
        VoiceItemBinding.bind(inflater.inflate(R.layout.item_app_list, parent, false));

        // ItemSettingView takes its icon (index 0) and title (index 1) from the layout
        FragmentEditVoiceBinding voice = FragmentEditVoiceBinding.inflate(inflater, parent, false);
        ItemSettingViewBinding row = voice.lang.getItemSettingViewBinding();
        assertEquals(ctx.getString(R.string.lang), row.itemTitle.getText().toString());
        assertNotNull(row.itemIv.getDrawable());
    }

    @Test
    public void layoutsWithoutBindingHoldTheViewsTheirCallersLookUp() {
        int[][] lookups = {
            {R.layout.charge_footer, R.id.privacy, R.id.terms, R.id.btn_subscribe, R.id.goods_desc},
            {R.layout.charge_item, R.id.item_title, R.id.item_hint, R.id.item_desc},
            {R.layout.settings_footer, R.id.btn_log, R.id.user_id},
            {R.layout.setting_item, R.id.item_title, R.id.item_hint, R.id.item_hint_text,
                    R.id.item_iv, R.id.item_right},
            {R.layout.item_edit_name, R.id.dialog_edit_name},
            {R.layout.fragment_activity, R.id.content_view},
            {R.layout.activity_web, R.id.webView, R.id.pb, R.id.web_title},
            {R.layout.loading_dialog},
        };
        for (int[] l : lookups) {
            View root = inflater.inflate(l[0], parent, false);
            for (int i = 1; i < l.length; i++) {
                assertNotNull(ctx.getResources().getResourceName(l[i]), root.findViewById(l[i]));
            }
        }
        assertEquals("ID: 42", ctx.getString(R.string.id_title, "42"));
        assertEquals("7 s", ctx.getString(R.string.count_down_in_miliseconds, 7));
    }

    @Test
    public void soundsAndAssetsAreBundled() throws Exception {
        int[] sounds = {R.raw.start_sound, R.raw.en, R.raw.stopped, R.raw.alarm, R.raw.fail_sound,
                R.raw.wait_sound, R.raw.test, R.raw.click, R.raw.bg_voice2};
        for (int id : sounds) {
            try (InputStream in = ctx.getResources().openRawResource(id)) {
                assertTrue(in.read() != -1);
            }
        }
        List<VoiceConfigJson> voices;
        try (InputStream in = ctx.getAssets().open("voices.json")) {
            voices = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<VoiceConfigJson>>() { }.getType());
        }
        assertTrue(voices.size() > 3);
        assertTrue(voices.stream().anyMatch(v -> v.getRoles() != null && v.getStyles() != null));
        assertTrue(voices.stream().map(VoiceConfigJson::getCode).distinct().count() > 1);
        assertFalse(voices.stream().anyMatch(v -> v.getTry_text().isEmpty()));
        try (InputStream in = ctx.getAssets().open("hello_chat_final_midfa.table")) {
            assertTrue(in.read() != -1);
        }
    }
}
