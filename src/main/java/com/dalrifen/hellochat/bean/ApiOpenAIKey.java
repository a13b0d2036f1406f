/*
 * Adds a single key string to the ApiBase status fields.
 */
package com.dalrifen.hellochat.bean;

public class ApiOpenAIKey extends ApiBase {
    public String openaiKey;
}
