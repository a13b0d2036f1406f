/*
 * Hosts the app list fragment in a plain container. It reloads the list when the editor opened
 * from a row returns a result.
 */
package com.dalrifen.hellochat.applist;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrifen.hellochat.R;

/**
 * 应用列表
 */
public final class AppListActivity extends AppCompatActivity {
    public AppListFragment listFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100000 is the request code that AppListAdapter.openEditor passes to
        // EditAppLauncher.start. Only a RESULT_OK reply from that editor reloads the list.
        if (resultCode == RESULT_OK && requestCode == 100000) {
            // 刷新界面
            if (listFragment != null) {
                listFragment.autoRefresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // A new fragment is added on the first create only; a recreated activity, for example
        // after a configuration change, keeps the restored one.
        if (savedInstanceState != null) {
            // Points the field at the fragment the system restored, so later editor results still
            // reach autoRefresh.
            listFragment = (AppListFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
            return;
        }
        listFragment = new AppListFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content_view, listFragment);
        transaction.commit();
    }
}
