/*
 * Handles the response to EditAppFragment's save request by reading that fragment's loadingDialog
 * and app fields. Both outcomes first dismiss the loading dialog. On the error path, business code
 * 50010 keeps an app that has no id and then opens the main screen. Success shows a toast, sets
 * RESULT_OK and finishes the host activity.
 */
package com.dalrifen.hellochat.applist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrifen.hellochat.MainActivity;
import com.dalrifen.hellochat.bean.ApiBase;
import com.dalrifen.hellochat.bean.App;

import api.BaseCallback;
import kotlin.text.StringsKt;
import app.util.SharedPrefs;

public final class SaveCallback extends BaseCallback<ApiBase> {
    private final EditAppFragment fragment;
    
    public SaveCallback(EditAppFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public boolean shouldSuppressError(String bizCode, String message) {
        Dialog dialog = fragment.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // On this code an app that has no id yet is kept locally, then the first tab of the main screen opens
        if ("50010".equals(bizCode)) {
            App app = fragment.app;
            if (app != null) {
                String appId = app.getApp_id();
                // Only an app whose id is null or blank is stored, and EditAppFragment.onCreate
                // restores it when it is opened with no argument.
                if (appId == null || StringsKt.isBlank(appId)) {
                    SharedPrefs.setEditApp(app);
                }
            }
            // A fragment with no activity skips opening the main screen.
            Context context = fragment.getActivity();
            if (context != null) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("open_tab", 0);
                context.startActivity(intent);
            }
        }
        // Returns false for every business code, 50010 included, after the handling above.
        return false;
    }
    
    @Override
    public void onSuccess(ApiBase base) {
        Dialog dialog = fragment.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Without an activity the toast, result and finish are all skipped, though the dialog has
        // already been dismissed.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity, "success", Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
