package com.dalrifen.hellochat.bean;

import p4.c_2;

/**
 * Parameters the client needs to start a WeChat Pay payment for one order.
 */
public class ApiWxOrder extends ApiBase {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String nonceStr;
    /**
     * The JSON key is "package", a Java keyword, so the field takes another name.
     */
    @c_2("package")
    public String packageStr;
    public String sign;

    public String outTradeNo;
}
