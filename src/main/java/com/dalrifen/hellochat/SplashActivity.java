/*
 * Shows the splash screen and decides when to open MainActivity. With a stored user, it asks
 * MainApp for an Azure token and waits on EventBus for an ApiAzureToken. reportError also posts
 * that type on failure. The main screen then opens at least 300 ms after start, or after a 3 s
 * timeout. Without a user, it opens after 300 ms. The screen also starts crash reporting, page
 * statistics and WeChat registration.
 */
package com.dalrifen.hellochat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dalrifen.hellochat.bean.ApiAzureToken;
import com.dalrifen.hellochat.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.binding.SplashBinding;
import app.util.AppUtils;
import app.util.ChannelUtils;

public class SplashActivity extends AppCompatActivity {

    public SplashBinding binding;
    public Handler handler = new Handler(Looper.getMainLooper());
    public long startTime;

    /**
     * Unregisters before finishing so that no later token event schedules another launch.
     */
    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        EventBus.getDefault().unregister(this);
        finish();
    }

    /**
     * 初始化奔溃日志
     */
    public final void initCrashReport() {
        Context applicationContext = getApplicationContext();
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);

        CrashReport.setAppVersion(applicationContext, AppUtils.getVersionName(applicationContext));

        CrashReport.setAppChannel(applicationContext, ChannelUtils.getDefaultName());
    }
    /**
     *
     * 注册微信
     */
    public final void registerWechat() {
        final IWXAPI api = WXEntryActivity.getWxApi();
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The receiver is registered on the application context. It registers the app id again
        // whenever WeChat sends its refresh broadcast.
        getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter(
                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAzureTokenChange(ApiAzureToken token) {
        // Keeps the splash visible for at least 300 ms. For example, a token 120 ms after start
        // waits 180 ms, while one after 500 ms gives -200, which is clamped to 1.
        long delay = 300 - (SystemClock.uptimeMillis() - startTime);
        if (delay < 1) delay = 1;
        // Clears the pending 3 s timeout so the main screen opens only once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> openMainActivity(), delay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        if (MainApp.getInstance().hasUserId()) {
            startTime = SystemClock.uptimeMillis();
            // If a still-valid token is cached, refreshSlot posts no event, and the timeout below
            // opens the main screen.
            MainApp.getInstance().refreshAzureToken();
            // 3 second timeout
            handler.postDelayed(() -> openMainActivity(), 3000);
        } else {
            handler.postDelayed(() -> openMainActivity(), 300);
        }

        StatService.start(this);

        initCrashReport();

        registerWechat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A screen left before its delay opens no main screen.
        handler.removeCallbacksAndMessages(null);
    }
}
