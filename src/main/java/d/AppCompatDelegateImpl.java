/*
 * Adapts this package's AppCompatDelegate API onto androidx.appcompat: each constructor makes an
 * androidx delegate for the same activity or dialog, and most methods pass straight through to it.
 * Two nested classes carry traffic the other way: CallbackBridge turns androidx's action-mode
 * callbacks into calls on the given AppCompatCallback, and ActionBarBridge presents androidx's
 * action bar as this package's ActionBar. Only activity hosts join the active-delegate list, and
 * only between onCreate and onDestroy.
 */
package d;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

/**
 * The delegate that AppCompatDelegate.create makes: it hands each call on to androidx.appcompat's
 * AppCompatDelegate for the same activity or dialog, and tells the AppCompatCallback what
 * androidx reports about support action modes.
 */
class AppCompatDelegateImpl extends AppCompatDelegate {
    /**
     * Kept only to tell an activity from a dialog in onCreate and onDestroy; every call itself
     * goes to delegate.
     */
    private final Object host;
    private final androidx.appcompat.app.AppCompatDelegate delegate;

    AppCompatDelegateImpl(Activity activity, AppCompatCallback appCompatCallback) {
        this.host = activity;
        // The bridge is built even when appCompatCallback is null, because its methods check for
        // that.
        this.delegate = androidx.appcompat.app.AppCompatDelegate.create(activity, new CallbackBridge(appCompatCallback));
    }

    AppCompatDelegateImpl(Dialog dialog, AppCompatCallback appCompatCallback) {
        this.host = dialog;
        this.delegate = androidx.appcompat.app.AppCompatDelegate.create(dialog, new CallbackBridge(appCompatCallback));
    }

    @Override
    public void setContentView(int layoutResId) {
        delegate.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        delegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        delegate.setContentView(view, layoutParams);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        delegate.setTitle(charSequence);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        delegate.addContentView(view, layoutParams);
    }

    @Override
    public Context attachBaseContext2(Context context) {
        // Returns androidx's result as is, which may be a different context from the one passed
        // in.
        return delegate.attachBaseContext2(context);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return delegate.findViewById(id);
    }

    @Override
    public int getLocalNightMode() {
        return delegate.getLocalNightMode();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return delegate.getMenuInflater();
    }

    @Override
    public ActionBar getSupportActionBar() {
        // A null bar from androidx stays null. Otherwise each call wraps it in a new
        // ActionBarBridge, so two calls never return the same object.
        androidx.appcompat.app.ActionBar actionBar = delegate.getSupportActionBar();
        return actionBar != null ? new ActionBarBridge(actionBar) : null;
    }

    /**
     * An activity's delegate is listed among the active delegates from onCreate to onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // androidx's onCreate runs before this delegate is listed, and onDestroy unlists it before
        // androidx's onDestroy runs, so the list holds only delegates whose androidx side has been
        // created.
        delegate.onCreate(bundle);
        if (host instanceof Activity) {
            addActiveDelegate(this);
        }
    }

    @Override
    public void onDestroy() {
        if (host instanceof Activity) {
            removeActiveDelegate(this);
        }
        delegate.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        delegate.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        delegate.onPostResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        delegate.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public boolean requestWindowFeature(int featureId) {
        return delegate.requestWindowFeature(featureId);
    }

    @Override
    public void setTheme(int themeResId) {
        delegate.setTheme(themeResId);
    }

    @Override
    public void invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        delegate.onConfigurationChanged(configuration);
    }

    @Override
    public void installViewFactory() {
        delegate.installViewFactory();
    }

    /**
     * androidx's callback, answered by the AppCompatCallback given to create.
     */
    private static final class CallbackBridge implements androidx.appcompat.app.AppCompatCallback {
        /**
         * May be null; each bridge method then does nothing or returns null.
         */
        private final AppCompatCallback callback;

        CallbackBridge(AppCompatCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSupportActionModeStarted(ActionMode mode) {
            // With no callback, start and finish notices are dropped instead of failing.
            if (callback != null) {
                callback.onSupportActionModeStarted(mode);
            }
        }

        @Override
        public void onSupportActionModeFinished(ActionMode mode) {
            if (callback != null) {
                callback.onSupportActionModeFinished(mode);
            }
        }

        @Override
        public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback modeCallback) {
            // With no callback this returns null, which leaves androidx to start the action mode
            // itself.
            return callback != null ? callback.startSupportActionMode(modeCallback) : null;
        }
    }

    /**
     * androidx's action bar under this package's ActionBar.
     */
    private static final class ActionBarBridge extends ActionBar {
        /**
         * Never null: getSupportActionBar wraps a bar only after checking it for null.
         */
        private final androidx.appcompat.app.ActionBar actionBar;

        ActionBarBridge(androidx.appcompat.app.ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        @Override
        public boolean collapseActionView() {
            // Each method here forwards to the wrapped androidx bar and returns its result
            // unchanged.
            return actionBar.collapseActionView();
        }

        @Override
        public int getDisplayOptions() {
            return actionBar.getDisplayOptions();
        }

        @Override
        public Context getThemedContext() {
            return actionBar.getThemedContext();
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            actionBar.onConfigurationChanged(configuration);
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent keyEvent) {
            return actionBar.onKeyShortcut(keyCode, keyEvent);
        }

        @Override
        public void setDisplayShowCustomEnabled(boolean enabled) {
            actionBar.setDisplayShowCustomEnabled(enabled);
        }

        @Override
        public void setHomeButtonEnabled(boolean enabled) {
            actionBar.setHomeButtonEnabled(enabled);
        }

        @Override
        public void setShowHideAnimationEnabled(boolean enabled) {
            actionBar.setShowHideAnimationEnabled(enabled);
        }

        @Override
        public void setWindowTitle(CharSequence charSequence) {
            actionBar.setWindowTitle(charSequence);
        }

        @Override
        public ActionMode startActionMode(ActionMode.Callback callback) {
            // The callback and the returned ActionMode are androidx types on both sides, so they
            // pass through unchanged.
            return actionBar.startActionMode(callback);
        }

        @Override
        public boolean onMenuKeyEvent(KeyEvent keyEvent) {
            return actionBar.onMenuKeyEvent(keyEvent);
        }

        @Override
        public boolean isTitleTruncated() {
            return actionBar.isTitleTruncated();
        }

        @Override
        public boolean isShowing() {
            return actionBar.isShowing();
        }

        @Override
        public boolean openOptionsMenu() {
            return actionBar.openOptionsMenu();
        }
    }
}
