/*
 * Receives the WeChat SDK's payment result. The IWXAPI taken from WXEntryActivity parses each
 * delivered Intent and calls back onReq or onResp here. On ERR_OK it asks the server through
 * checkWxAppPay, with the user token, the static payOrderId and the response transaction, to
 * confirm the payment. On success it refreshes user info and finishes when the call completes; any
 * other code finishes at once. payOrderId is only read here, so it has to be set elsewhere before
 * the payment starts.
 */
package com.dalrifen.hellochat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.ApiUserInfo;

import api.ApiClient;
import api.BaseCallback;

import app.util.LogUtil;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static String TAG = "WXPayEntryActivity";

    public IWXAPI api;
    public static String payOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXEntryActivity.getWxApi();
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when this activity instance
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.debug(TAG, "onReq: " + req.transaction);

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.debug(TAG, "onResp: " + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ApiClient.getApiService().checkWxAppPay(MainApp.getInstance().getToken(), payOrderId, resp.transaction).enqueue(new BaseCallback<ApiUserInfo>() {
                @Override
                public void onFinish() {
                    finish();
                }

                @Override
                public void onSuccess(ApiUserInfo userInfo) {
                    MainApp.getInstance().refreshUserInfo();
                }
            });
        } else {
            finish();
        }
    }
}
