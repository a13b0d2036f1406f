/*
 * Data holder that adds usage counters, an int VIP flag, the remaining days, the reply text and
 * two further strings to ApiBase's code, msg and reqTs.
 */
package com.dalrifen.hellochat.bean;

public class ApiAskResult extends ApiBase {
    public int isVip;
    public int tokenUsed;
    public int tokenQuota;
    public int remainVipDays;

    public String reply;
    public String voice_name;
    public String groanUrl;

    /**
     * Includes the inherited code, msg and reqTs; string fields are quoted, so a null prints as
     * 'null'.
     */
    public String toString() {
        return "ApiAskResult{" +
                "isVip=" + isVip +
                ", tokenUsed=" + tokenUsed +
                ", tokenQuota=" + tokenQuota +
                ", remainVipDays=" + remainVipDays +
                ", reply='" + reply + '\'' +
                ", voice_name='" + voice_name + '\'' +
                ", groanUrl='" + groanUrl + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", reqTs=" + reqTs +
                '}';
    }
}
