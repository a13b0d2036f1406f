package app.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dalrifen.hellochat.bean.ApiWxOrder;
import com.dalrifen.hellochat.wxapi.WXEntryActivity;
import com.dalrifen.hellochat.wxapi.WXPayEntryActivity;

import api.ApiClient;
import api.BaseCallback;

/**
 * Pays through WeChat: the server creates the order, and its parameters go to WeChat as a PayReq.
 * WXPayEntryActivity receives the result and checks the order kept in payOrderId.
 */
public class DefaultPurchaser implements Purchaser {

    @Override
    public void purchase(Activity activity, String userId, String goodsId) {
        // Only success is handled here. The PayReq is sent only after the server returns an order.
        ApiClient.getApiService().createWxOrder(userId, goodsId).enqueue(new BaseCallback<ApiWxOrder>() {
            @Override
            public void onSuccess(ApiWxOrder order) {
                // Kept before the request goes out, since the result may arrive at once.
                WXPayEntryActivity.payOrderId = order.outTradeNo;
                // Each field is copied unchanged from the server's order, since the sign was made
                // over these values.
                PayReq req = new PayReq();
                req.appId = order.appid;
                req.partnerId = order.partnerid;
                req.prepayId = order.prepayid;
                req.packageValue = order.packageStr;
                req.nonceStr = order.nonceStr;
                req.timeStamp = order.timestamp;
                req.sign = order.sign;
                WXEntryActivity.getWxApi().sendReq(req);
            }
        });
    }
}
