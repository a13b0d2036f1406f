/*
 * Shows a pull-to-refresh, paged list of the user's apps fetched from the API, with a back button
 * that closes the host activity and an add button that opens the app editor. onCreateView wires
 * the refresh layout and recycler view, then starts an automatic refresh. The refresh listener
 * resets cursor and calls loadApps(false), and the load-more listener calls loadApps(true).
 * loadApps sends the locale, token and current cursor, and its callback stores the next cursor,
 * stops both spinners and either replaces or appends the adapter's items. The cursor field is the
 * paging state shared between these calls.
 */
package com.dalrifen.hellochat.applist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.ApiAppList;
import com.dalrifen.hellochat.bean.App;

import java.util.List;

import api.ApiClient;
import api.BaseCallback;
import app.binding.AppListBinding;

public final class AppListFragment extends Fragment {
    public static final AppListFragment.Companion Companion = new AppListFragment.Companion();
    public AppListBinding binding;
    public AppListAdapter appListAdapter;
    /**
     * Paging position sent with each request; "-1" is the value the refresh listener restores
     * before loading from the start again.
     */
    public String cursor = "-1";
    
    public AppListFragment() {
        super();
    }
    
    /**
     * Reads cursor at call time, so a refresh must reset it before calling; loadMore only decides
     * whether the returned items are appended to or replace the adapter's items.
     */
    public final void loadApps(boolean loadMore) {
        ApiClient.getApiService().getAppList(MainApp.getInstance().getLocaleCode(), MainApp.getInstance().getToken(), cursor)
                .enqueue(new BaseCallback<ApiAppList>() {
                    @Override
                    public boolean shouldSuppressError(String bizCode, String message) {
                        // On a failed request both spinners are stopped here so the layout does
                        // not stay in its refreshing or loading state, then the base class decides
                        // the return value.
                        getBinding().refreshLayout.finishRefresh();
                        getBinding().refreshLayout.finishLoadMore();
                        return super.shouldSuppressError(bizCode, message);
                    }

                    @Override
                    public void onSuccess(ApiAppList list) {
                        List<App> data = list != null ? list.getData() : null;
                        String nextCursor = list != null ? list.getCursor() : null;
                        // A missing cursor is stored as an empty string rather than null, because
                        // the field is sent again on the next load-more request.
                        if (nextCursor == null) {
                            nextCursor = "";
                        }
                        setCursor(nextCursor);
                        getBinding().refreshLayout.finishRefresh();
                        getBinding().refreshLayout.finishLoadMore();
                        // Load more stays enabled only while a page returned items; an empty or
                        // missing list switches it off until a later response brings items again.
                        getBinding().refreshLayout.setEnableLoadMore(!(data == null || data.isEmpty()));
                        if (data != null) {
                            if (loadMore) {
                                getAppListAdapter().addItems(data);
                            } else {
                                getAppListAdapter().replaceItems(data);
                            }
                            // A null data list skips this block, so the rows already shown stay as
                            // they were.
                            getAppListAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }
    
    public final AppListAdapter getAppListAdapter() {
        return appListAdapter;
    }
    
    public final AppListBinding getBinding() {
        return binding;
    }
    
    public final void setAppListAdapter(AppListAdapter appListAdapter) {
        this.appListAdapter = appListAdapter;
    }
    
    public final void setBinding(AppListBinding binding) {
        this.binding = binding;
    }
    
    public final void setCursor(String cursor) {
        this.cursor = cursor;
    }
    
    public final void autoRefresh() {
        getBinding().refreshLayout.autoRefresh();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppListBinding inflated = AppListBinding.inflate(inflater, container, false);
        setBinding(inflated);
        getBinding().back.setOnClickListener(view -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        getBinding().add.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                EditAppActivity.launcher.start(activity, null, 100000);
            }
        });
        getBinding().refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        getBinding().refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        getBinding().refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Reset before loadApps because loadApps reads the field when it builds the request.
            cursor = "-1";
            loadApps(false);
        });
        getBinding().refreshLayout.setOnLoadMoreListener(refreshLayout -> loadApps(true));
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before the autoRefresh below, because the refresh callback writes
        // the loaded items into it.
        setAppListAdapter(new AppListAdapter(getActivity()));
        getBinding().recyclerView.setAdapter(getAppListAdapter());
        // Fires the refresh listener, so the first page loads as soon as the view is created.
        getBinding().refreshLayout.autoRefresh();
        LinearLayout root = getBinding().getRoot();
        return root;
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
