/*
 * Activity that receives WeChat SDK callbacks other than payment and closes itself after each one;
 * it also keeps a lazily built IWXAPI in a static field for the rest of the app. Both onCreate and
 * onNewIntent hand their intent to the SDK, which calls back onReq or onResp on this activity.
 */
package com.dalrifen.hellochat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalrifen.hellochat.MainApp;

import app.util.LogUtil;

/**
 * Receives WeChat results other than payment (share) through the SDK, and holds the app's one
 * IWXAPI.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI wxApi;

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            // Built on first use from the application context, so the instance holds no activity;
            // later calls return the same object.
            wxApi = WXAPIFactory.createWXAPI(MainApp.getInstance(), APP_ID, false);
        }
        return wxApi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWxApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one the activity
        // started with.
        setIntent(intent);
        getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.debug(TAG, "onReq: " + req.transaction);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.debug(TAG, "onResp: " + resp.errCode);
        finish();
    }
}
