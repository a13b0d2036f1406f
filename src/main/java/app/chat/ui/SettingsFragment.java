/*
 * Shows the settings list, with six fixed rows for the wakeup word, the background toggle,
 * microphone settings, sharing, feedback and about, above a footer with the user id and a button
 * to switch to another id. onCreateView registers for config events, takes the cached config or
 * asks for a refresh, adds the footer and adapter, then loads the saved background flag. Row taps
 * go through the adapter's onItemClick, which needs a MainActivity host. A new id entered in the
 * dialog is used to log in and, on success, restarts the app from the splash screen.
 */
package app.chat.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import api.ApiClient;
import api.BaseCallback;

import app.binding.FragmentSettingsBinding;
import app.speech.AzureSpeechManager;
import app.util.SharedPrefs;
import app.util.AppUtils;
import app.util.WakeupManager;

import com.dalrifen.hellochat.MainActivity;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.SplashActivity;
import com.dalrifen.hellochat.bean.ApiConfig;
import com.dalrifen.hellochat.bean.ApiUserInfo;
import com.dalrifen.hellochat.ui.WebviewActivity;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsFragment extends Fragment {
    public app.binding.FragmentSettingsBinding binding;
    public final SettingsAdapter mAdapter = new SettingsAdapter();
    /**
     * Can be null or unsuccessful; the feedback and about rows check their own links before use.
     */
    public ApiConfig config;
    public Dialog mDialog;
    /**
     * 0 means background off and 1 on, kept in step with the saved value by applyBgEnabled.
     */
    public int bgEnabled = 0;
    public TextView userIdView;

    /**
     * The footer shows the current token as the user id; tapping it copies that token, and its
     * button opens the id dialog.
     */
    public final void addFooter() {
        var contentView = View.inflate(getActivity(), R.layout.settings_footer, null);
        binding.list.addFooterView(contentView);
        contentView.findViewById(R.id.btn_log).setOnClickListener(this::onLogClick);

        userIdView = contentView.findViewById(R.id.user_id);
        userIdView.setText(getString(R.string.id_title, MainApp.getInstance().getToken()));
        userIdView.setOnClickListener(this::onUserIdClick);
    }

    public final void showNameDialog() {
        var activity = getActivity();
        if (null == activity)
            return;

        // Built once and reused on later taps, so the confirm handler is wired only the first
        // time.
        if (null == mDialog)
            mDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.input_id)
                    .setView(R.layout.item_edit_name)
                    .setPositiveButton(R.string.ok, this::onNameConfirm)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

        mDialog.show();
    }

    private void onLogClick(View v) {
        showNameDialog();
    }

    private void onUserIdClick(View v) {
        Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT)
                .show();

        var cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied value is the same token shown in the footer.
        cm.setPrimaryClip(ClipData.newPlainText("hello chat user id", MainApp.getInstance().getToken()));
    }

    /**
     * Reads the text field inside the shown dialog and returns quietly for any other dialog type,
     * a missing field or input that is blank after trimming.
     */
    private void onNameConfirm(DialogInterface dialogInterface, int arg) {
        if (!(dialogInterface instanceof AlertDialog))
            return;

        var dialog = (AlertDialog) dialogInterface;

        final var name = ((EditText) dialog.findViewById(R.id.dialog_edit_name));
        if (null == name)
            return;

        var str = name.getText().toString().trim();
        if (TextUtils.isEmpty(str))
            return;

        // On successful login the new id is shown and stored, then the app restarts from the
        // splash screen and this process is killed so everything reloads under the new id; only
        // the success case is handled here.
        ApiClient.getApiService().login(str).enqueue(new BaseCallback<>() {
            @Override
            public void onSuccess(ApiUserInfo data) {
                userIdView.setText(getString(R.string.id_title, str));
                MainApp.getInstance().setUserId(str);

                var intent = new Intent(getActivity(), SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK drops the current activity stack before the
                // splash screen starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Caches the views of one settings row; each kind of row shows only some of them.
     */
    public static class SettingsItemHolder {
        public ImageView icon;
        public TextView title;
        public ImageView arrow;
        public ImageView checkIcon;
        public TextView hintText;
    }

    /**
     * Passing -1 loads the saved flag; any other value is saved first. Either way the value goes
     * into bgEnabled and the list redraws so the toggle icon matches.
     */
    public final void applyBgEnabled(int type) {
        if (-1 != type)
            SharedPrefs.setBgActive(type);
        else
            type = SharedPrefs.getBgActive();

        bgEnabled = type;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows come from the two parallel arrays, whose order is the position numbering that getView
     * and onItemClick branch on, so a new row needs an entry in both arrays and a matching branch.
     */
    public class SettingsAdapter extends BaseAdapter {
        public final int[] iconIds = new int[] {
                R.mipmap.wakeup,
                R.mipmap.background, R.mipmap.mic_small,
                R.mipmap.share,
                R.mipmap.feedback, R.mipmap.about
        };

        public final int[] titleIds = new int[] {
                R.string.wakeup_word,
                R.string.item_bg, R.string.item_mic,
                R.string.item_share,
                R.string.item_feedback, R.string.item_about
        };

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            SettingsItemHolder holder = null;

            if (null == convertView) {
                contentView = View.inflate(getActivity(), R.layout.setting_item, null);
                holder = new SettingsItemHolder();

                holder.title = contentView.findViewById(R.id.item_title);
                holder.checkIcon = contentView.findViewById(R.id.item_hint);
                holder.hintText = contentView.findViewById(R.id.item_hint_text);

                holder.icon = contentView.findViewById(R.id.item_iv);
                holder.arrow = contentView.findViewById(R.id.item_right);

                contentView.setTag(holder);
            } else {
                contentView = convertView;
                holder = (SettingsItemHolder) convertView.getTag();
            }

            holder.icon.setImageResource(iconIds[position]);
            holder.title.setText(titleIds[position]);

            // Every branch resets arrow, check icon and hint text, because a recycled row may have
            // been a different kind.
            if (0 == position) { // wakeup
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkIcon.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.VISIBLE);

                holder.hintText.setText(WakeupManager.Companion.getInstance().getChosenWakeupName());
            } else if (1 == position) { // bg
                holder.arrow.setVisibility(View.GONE);
                holder.checkIcon.setVisibility(View.VISIBLE);
                // Any nonzero flag shows the checked icon.
                holder.checkIcon.setImageResource(0 == bgEnabled
                        ? R.mipmap.uncheck
                        : R.mipmap.check);

                holder.hintText.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkIcon.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.GONE);
            }

            var finalHolder = holder;
            // The listener is replaced on every bind so it carries this row's current position and
            // holder.
            contentView.setOnClickListener(v -> onItemClick(position, finalHolder, v));

            return contentView;
        }

        private void onItemClick(int position, SettingsItemHolder holder, View v) {
            // The cast requires MainActivity as host; a detached fragment makes the tap a no-op.
            var act = (MainActivity) getActivity();
            if (null == act)
                return;

            if (0 == position) { // wakeup
                var list = WakeupManager.Companion.getInstance().getAvailableWakeupNames();
                if (list.isEmpty())
                    return;

                var pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(
                        getActivity(), new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int opt1, int opt2, int opt3, View v) {
                                // opt1 is the index of the chosen entry in the list passed to
                                // setPicker.
                                var wakeupName = (String) list.get(opt1);

                                WakeupManager.Companion.getInstance().setChosenWakeupName(wakeupName);
                                holder.hintText.setText(wakeupName);

                                // The keyword model is reloaded after the new name is stored, so
                                // it picks up the chosen word.
                                AzureSpeechManager.getInstance().loadKeywordModel();
                            }
                        })
                        .<String>build();

                pvOptions.setPicker(list);
                pvOptions.show();
            } else if (1 == position) { // bg
                // Flips between 0 and 1: with bgEnabled 0 this gives 1 and the enable hint, with 1
                // it gives 0 and the disable hint.
                var enabled = (bgEnabled + 1) % 2;
                var toast = 1 == enabled ? R.string.bg_enable_hint : R.string.bg_disable_hint;
                Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();

                applyBgEnabled(enabled);
            } else if (2 == position) { // mic
                AppUtils.openMicSettings(act);
            } else if (3 == position) { // share
                act.showOverlay();
            } else if (4 == position) { // feedback
                // Feedback and about need their link objects from config; without them the tap
                // does nothing.
                if (null == config || null == config.feedback)
                    return;

                WebviewActivity.start(getActivity(), getString(R.string.item_feedback),
                        MainApp.getInstance().isChineseLocale() ? config.feedback.ch : config.feedback.en);
            } else if (5 == position) { // about
                if (null == config || null == config.about)
                    return;

                WebviewActivity.start(getActivity(), getString(R.string.item_about),
                        MainApp.getInstance().isChineseLocale() ? config.about.ch : config.about.en);
            } else
                Toast.makeText(getActivity(), "TODO", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChanged(ApiConfig config) {
        // Unlike the check in onCreateView, any posted config is stored here without testing
        // success.
        this.config = config;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with the view and unregistered in onDestroyView, so config events are handled
        // only while the list exists.
        EventBus.getDefault().register(this);

        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        var view = binding.getRoot();

        config = MainApp.getInstance().getConfig();
        if (null == config || !config.isSuccess())
            MainApp.getInstance().refreshConfig();

        addFooter();
        binding.list.setAdapter(mAdapter);
        // -1 restores the saved background flag without writing it again.
        applyBgEnabled(-1);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        binding = null;
    }
}
