/*
 * Binds a list of App records to rows that show name, description, voice language, an edit button
 * and a status button. Each row's state depends on two checks: whether the app's user_id equals
 * MainApp's current user, and whether its app_id is the one stored as chosen in SharedPrefs.
 * Tapping edit opens EditAppActivity for a result. Tapping try stores the app as chosen and closes
 * the hosting activity. addItems and replaceItems change the backing list without notifying, so
 * callers must refresh the view.
 */
package com.dalrifen.hellochat.applist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.App;
import com.dalrifen.hellochat.bean.VoiceConfig;
import com.dalrifen.hellochat.bean.VoiceConfigJson;

import java.util.ArrayList;
import java.util.List;

import app.binding.VoiceItemBinding;
import app.util.SharedPrefs;
import app.util.UIUtils;
import app.util.VoiceConfigCache;

import java.util.Objects;

/**
 * Adapter for apps
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public final Activity activity;
    public List<App> items = new ArrayList<>();

    /**
     * ViewHolder
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public ImageButton editButton;
        public TextView tryButton;
        public TextView voiceName;

        public AppViewHolder(View itemView) {
            super(itemView);
            VoiceItemBinding binding=VoiceItemBinding.bind(itemView);
            this.title = binding.titleTextView;
            this.description = binding.descriptionTextView;
            this.editButton = binding.editButton;
            this.tryButton = binding.tryButton;
            this.voiceName = binding.voiceName;
        }

        public final TextView getTryButton() {
            return this.tryButton;
        }

        public final TextView getDescription() {
            return this.description;
        }

        public final ImageButton getEditButton() {
            return this.editButton;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final TextView getVoiceName() {
            return this.voiceName;
        }
    }

    public AppListAdapter(Activity activity) {
        this.activity = activity;
    }

    public final void addItems(List<App> itemList) {
        this.items.addAll(itemList);
    }

    @Override
    public void onBindViewHolder(final AppListAdapter.AppViewHolder holder, int position) {
        final App app = this.items.get(position);
        holder.getTitle().setText(app.getName());
        holder.getDescription().setText(app.getDesc());
        // Only the owner gets an edit button. Objects.equals also matches when user_id and the
        // current user are both null.
        if(Objects.equals(app.getUser_id(), MainApp.getInstance().getToken())) {
            holder.getEditButton().setVisibility(View.VISIBLE);
            holder.getEditButton().setOnClickListener((v)->{
                openEditor(app, v);
            });
        } else {
            holder.getEditButton().setVisibility(View.GONE);
        }

        // Rows are recycled, so the listener from a previous item is cleared here; only the
        // try-to-use branch sets a new one.
        holder.getTryButton().setOnClickListener(null);
        // The chosen app is checked first, so it shows as selected even while its owner's review
        // is pending.
        if(Objects.equals(app.getApp_id(), SharedPrefs.getMyAppId())) {
            holder.getTryButton().setBackgroundResource(R.drawable.round_corner_blue);
            holder.getTryButton().setTextColor(UIUtils.getColor(R.color.blue));
            holder.getTryButton().setText(R.string.choosed_app);
        } else if(Objects.equals(app.getUser_id(), MainApp.getInstance().getToken()) && (app.getStatus() == 0 || app.getStatus() == 2)) {
            switch(app.getStatus()) {
                case 0:
                    holder.getTryButton().setBackgroundResource(R.drawable.round_corner_gray);
                    holder.getTryButton().setTextColor(UIUtils.getColor(R.color.black_b4));
                    holder.getTryButton().setText(R.string.auditting);
                    break;
                case 2:
                    holder.getTryButton().setBackgroundResource(R.drawable.round_corner_yellow);
                    holder.getTryButton().setTextColor(UIUtils.getColor(R.color.yellow));
                    holder.getTryButton().setText(R.string.audit_fail);
            }
        } else {
            holder.getTryButton().setBackgroundResource(R.drawable.btn_blue_large);
            holder.getTryButton().setTextColor(UIUtils.getColor(R.color.white));
            holder.getTryButton().setText(R.string.try_to_use);
            holder.getTryButton().setOnClickListener((v)->{
                useApp(app, this, v);
            });
        }

        VoiceConfig voiceConfig = app.getVoice_config();
        String voiceFullName;
        // A missing config or name is looked up as an empty string. A null lookup result clears
        // the text, so a recycled row shows no old language.
        if (voiceConfig == null || (voiceFullName = voiceConfig.getFull_name()) == null) {
            voiceFullName = "";
        }
        VoiceConfigJson voiceConfigJson = VoiceConfigCache.companion.getInstance().findByFullName(voiceFullName);
        TextView voiceNameView = holder.getVoiceName();
        if(voiceConfigJson != null) {
            voiceNameView.setText(voiceConfigJson.getLang());
        } else {
            voiceNameView.setText("");
        }

    }
    /**
     * The 100000 request code is what AppListActivity.onActivityResult checks for. A view whose
     * context is not an Activity starts nothing.
     */
    public static final void openEditor(@NonNull App app, View view) {
        EditAppActivity.EditAppLauncher launcher = EditAppActivity.launcher;
        Context context = view.getContext();
        launcher.start(context, app, 100000);
    }

    /**
     * Nothing is redrawn here: the choice is stored and the hosting activity is closed.
     */
    public static final void useApp(@NonNull App app, AppListAdapter adapter, View view) {
        SharedPrefs.setMyApp(app);
        if(null != adapter.activity) {
            adapter.activity.finish();
        }
    }
    @Override
    public AppListAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false);
        return new AppListAdapter.AppViewHolder(itemView);
    }

    /**
     * Clears first so the list holds only the new items; like addItems, it does not notify the
     * adapter.
     */
    public final void replaceItems(List<App> itemList) {
        this.items.clear();
        this.addItems(itemList);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

}
