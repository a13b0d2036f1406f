/*
 * Data holder adding a region, a token string, a long validity value and three further strings to
 * ApiBase's status fields.
 */
package com.dalrifen.hellochat.bean;

public class ApiAzureToken extends ApiBase {

    public String region;
    public String azureToken;
    public long validTimeUptimeInMills;

    public String synthesis_voice_name_male;
    public String synthesis_voice_name_female;
    public String recong_lang;

}
