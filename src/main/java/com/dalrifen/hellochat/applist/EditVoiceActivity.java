/*
 * Shows VoiceConfigEditFragment for the VoiceConfig passed under the "voice_config" extra. Its
 * launcher only builds the intent and leaves starting it to the caller.
 */
package com.dalrifen.hellochat.applist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.VoiceConfig;

public final class EditVoiceActivity extends AppCompatActivity {
    public static final EditVoiceLauncher launcher = new EditVoiceLauncher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // Reads the extra under the same key that createIntent writes, so the two must change
        // together.
        VoiceConfigEditFragment fragment = VoiceConfigEditFragment.Companion.newInstance((VoiceConfig)this.getIntent().getSerializableExtra("voice_config"));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content_view, fragment);
        transaction.commit();
    }

    public static final class EditVoiceLauncher {
        public EditVoiceLauncher() {}

        /**
         * Returns the intent instead of starting it, so the caller can choose between
         * startActivity and a result-based start.
         */
        public final Intent createIntent(Context context, VoiceConfig config) {
            Intent intent = new Intent(context, EditVoiceActivity.class);
            intent.putExtra("voice_config", config);
            return intent;
        }
    }
}
