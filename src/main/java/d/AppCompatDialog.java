/*
 * A Dialog that routes content, view lookup, title, menu and window-feature calls through a lazily
 * created AppCompatDelegate, with itself as the callback. The constructor resolves the theme,
 * creates the delegate and runs its onCreate early. onCreate installs the view factory before the
 * platform onCreate and calls the delegate again afterwards; dismiss and onStop forward after the
 * platform call. Key events go through KeyEventDispatcher, which can fall back to the plain Dialog
 * dispatch.
 */
package d;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import android.app.Dialog;

import androidx.appcompat.R;

import androidx.appcompat.view.ActionMode;

import androidx.core.view.KeyEventDispatcher;

public class AppCompatDialog extends Dialog implements AppCompatCallback {
    public AppCompatDelegate delegate;
    /**
     * The method reference to superDispatchKeyEvent lets the dispatcher reach Dialog's own
     * dispatch without re-entering the override below.
     */
    public final KeyEventDispatcher.Component keyDispatcher = this::superDispatchKeyEvent;

    public AppCompatDialog(Context context) {
        this(context, 0);
    }

    public static int resolveDialogTheme(Context context, int themeResId) {
        // A theme id of 0 means the dialogTheme attribute of the context's theme is used; any
        // non-zero id is returned unchanged.
        if (themeResId == 0) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, typedValue, true);
            return typedValue.resourceId;
        }
        return themeResId;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().addContentView(view, layoutParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        getDelegate().onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        return KeyEventDispatcher.dispatchKeyEvent(this.keyDispatcher, decorView, this, keyEvent);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return getDelegate().findViewById(id);
    }

    public AppCompatDelegate getDelegate() {
        // Created on first use, which already happens in the constructor, so every later call
        // reuses that one delegate.
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, this);
        }
        return this.delegate;
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The factory has to be in place before the platform onCreate runs.
        getDelegate().installViewFactory();
        super.onCreate(bundle);
        getDelegate().onCreate(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return getDelegate().requestWindowFeature(featureId);
    }

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        getDelegate().setTitle(charSequence);
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // Returns null, so this dialog never starts a support action mode itself.
        return null;
    }

    public AppCompatDialog(Context context, int themeResId) {
        // The resolved theme is computed twice with the same inputs, so the Dialog and the
        // delegate get the same id.
        super(context, resolveDialogTheme(context, themeResId));
        AppCompatDelegate delegate2 = getDelegate();
        delegate2.setTheme(resolveDialogTheme(context, themeResId));
        delegate2.onCreate((Bundle) null);
    }

    boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource id is resolved to a string because the delegate's setTitle takes text only.
        getDelegate().setTitle(getContext().getString(titleId));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().setContentView(view, layoutParams);
    }
}
