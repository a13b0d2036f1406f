/*
 * Adds an int block field to ApiBase, and blocked() treats any nonzero value as blocked.
 */
package com.dalrifen.hellochat.bean;

public class ApiAuditResult extends ApiBase {
    public int block;

    public boolean blocked() {
        return block != 0;
    }
}
