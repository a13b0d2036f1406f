/*
 * Holds user account state on top of ApiBase and merges a newer copy into itself through update.
 */
package com.dalrifen.hellochat.bean;

import android.text.TextUtils;

import java.util.List;

public class ApiUserInfo extends ApiBase {
    public String userType;
    public String userId;
    public int is_vip;
    public int isVip;

    /**
     * Either int field equal to 1 counts as VIP, while other nonzero values do not.
     */
    public boolean isVip() {
        return isVip == 1 || is_vip == 1;
    }

    public int tokenUsed;
    public int tokenQuota;
    public int remainVipDays;

    public List<GoodsItem> goodsList;

    public String openaiKey;


    public enum UserType {
        hellochat, coeros
    }

    /**
     * Counters and both VIP fields are always overwritten, but goodsList, openaiKey and userId are
     * replaced only when the incoming value is non-empty, so a partial reply does not erase them;
     * userType is never copied, and a null argument throws.
     */
    public void update(ApiUserInfo one) {
        isVip = one.isVip;
        is_vip = one.is_vip;
        tokenUsed = one.tokenUsed;
        tokenQuota = one.tokenQuota;
        remainVipDays = one.remainVipDays;

        if (one.goodsList != null && !one.goodsList.isEmpty()) {
            this.goodsList = one.goodsList;
        }

        if (!TextUtils.isEmpty(one.openaiKey)) {
            this.openaiKey = one.openaiKey;
        }
        if (!TextUtils.isEmpty(one.userId)) {
            this.userId = one.userId;
        }
    }
}
