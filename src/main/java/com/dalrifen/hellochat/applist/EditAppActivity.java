/*
 * Shows EditAppFragment for the App passed in the "app" extra. It also provides a launcher that
 * starts this screen for a result, so the caller learns when editing ends.
 */
package com.dalrifen.hellochat.applist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.App;

public final class EditAppActivity extends AppCompatActivity {
    public static final EditAppLauncher launcher = new EditAppLauncher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // The extra is read back with the same "app" key that EditAppLauncher.start writes, so the
        // two keys must change together.
        EditAppFragment fragment = EditAppFragment.Companion.newInstance((App)this.getIntent().getSerializableExtra("app"));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content_view, fragment);
        transaction.commit();
    }

    public static final class EditAppLauncher {
        public EditAppLauncher() {
        }

        /**
         * Only an Activity can receive the result. With any other context, the intent is built and
         * then dropped without starting anything.
         */
        public final void start(Context context, App app, int requestCode) {
            Activity activity = null;
            if(context instanceof Activity) {
                activity = (Activity)context;
            } else {
                activity = null;
            }

            Intent intent = new Intent(context, EditAppActivity.class);
            intent.putExtra("app", app);
            if(activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }

        }
    }
}
