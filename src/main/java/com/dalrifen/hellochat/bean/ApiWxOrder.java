/*
 * Data holder for order signing strings plus a trade number on top of ApiBase.
 */
package com.dalrifen.hellochat.bean;

import com.google.gson.annotations.SerializedName;

public class ApiWxOrder extends ApiBase {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String nonceStr;
    /**
     * "package" is a Java keyword, so this JSON key maps to packageStr.
     */
    @SerializedName("package")
    public String packageStr;
    public String sign;

    public String outTradeNo;
}
