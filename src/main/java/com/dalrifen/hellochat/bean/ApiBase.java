/*
 * Serializable base for the bean classes, holding a string status code, a message and a request
 * timestamp.
 */
package com.dalrifen.hellochat.bean;

import java.io.Serializable;

public class ApiBase implements Serializable {
    public String code;
    public String msg;
    public long reqTs;

    public boolean isSuccess() {
        // Success only when code is exactly "1"; a null code gives false.
        return "1".equals(code);
    }

    /**
     * True when the given start time is later than reqTs.
     */
    public boolean isCanceled(long startTs) {
        return startTs > reqTs;
    }
}
