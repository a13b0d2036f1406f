/*
 * Abstract base for the object that activities and dialogs forward content, title, menu and
 * lifecycle calls to; both create factories return AppCompatDelegateImpl. A static set of weak
 * references tracks live delegates under one lock. Adding first purges that same delegate and any
 * cleared references, so each delegate appears at most once, and removing purges the same way.
 * Night mode reads default to -100.
 */
package d;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import androidx.collection.ArraySet;

public abstract class AppCompatDelegate {
    /**
     * Process-wide default night mode; getDefaultNightMode returns it unchanged.
     */
    public static int localNightMode = -100;
    /**
     * Weak references let a delegate be collected without explicit removal; cleanUpActiveDelegates
     * later drops its cleared entry.
     */
    public static final ArraySet<WeakReference<AppCompatDelegate>> activeDelegates = new ArraySet<>();
    public static final Object lock = new Object();

    public static void addActiveDelegate(AppCompatDelegate appCompatDelegate) {
        Object obj = lock;
        synchronized (obj) {
            cleanUpActiveDelegates(appCompatDelegate);
            activeDelegates.add(new WeakReference<>(appCompatDelegate));
        }
    }

    public static AppCompatDelegate create(Activity activity, AppCompatCallback appCompatCallback) {
        return new AppCompatDelegateImpl(activity, appCompatCallback);
    }

    public static int getDefaultNightMode() {
        return localNightMode;
    }

    public static void removeActiveDelegate(AppCompatDelegate appCompatDelegate) {
        Object obj = lock;
        synchronized (obj) {
            cleanUpActiveDelegates(appCompatDelegate);
        }
    }

    public abstract void setContentView(int layoutResId);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setTitle(CharSequence charSequence);

    public static AppCompatDelegate create(Dialog dialog, AppCompatCallback appCompatCallback) {
        return new AppCompatDelegateImpl(dialog, appCompatCallback);
    }

    public static void cleanUpActiveDelegates(AppCompatDelegate appCompatDelegate) {
        // Taking the lock again when called from add or remove is fine, since Java monitors are
        // reentrant.
        synchronized (lock) {
            Iterator<WeakReference<AppCompatDelegate>> it = activeDelegates.iterator();
            while (it.hasNext()) {
                AppCompatDelegate other = it.next().get();
                // The identity comparison removes only this exact delegate or references whose
                // target has been collected.
                if (other == appCompatDelegate || other == null) {
                    it.remove();
                }
            }
        }
    }

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    @Deprecated
    public void attachBaseContext(Context context) {
    }

    /**
     * Forwards to the deprecated hook and returns the same context unchanged.
     */
    public Context attachBaseContext2(Context context) {
        attachBaseContext(context);
        return context;
    }

    public abstract <T extends View> T findViewById(int id);

    public int getLocalNightMode() {
        return -100;
    }

    public abstract MenuInflater getMenuInflater();

    public abstract ActionBar getSupportActionBar();

    public abstract void onCreate(Bundle bundle);

    public abstract void onDestroy();

    public abstract void onPostCreate(Bundle bundle);

    public abstract void onPostResume();

    public abstract void onSaveInstanceState(Bundle bundle);

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean requestWindowFeature(int featureId);

    public void setTheme(int themeResId) {
    }

    public abstract void invalidateOptionsMenu();

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void installViewFactory();
}
